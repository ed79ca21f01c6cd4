/*
 * Shows one playlist as a list screen with play, pause, skip, shuffle and repeat controls that
 * drive a bound AudioService. The playlist is either built at once from resource arrays or, when
 * those arrays describe an expandable list, loaded or expanded by Audio140757_PlaylistManager; the
 * result comes back as a broadcast that the playlist receiver applies by replacing `playlist` and
 * calling syncServicePlaylist. onStart binds the service and registers three receivers, and onStop
 * unbinds and unregisters them, so service-driven UI updates only arrive while the activity is
 * started. Shuffle and repeat choices are stored in SharedPreferences and pushed to both the local
 * playlist and the service's playlist. Track info is fetched behind progress dialog 3 and shown in
 * dialog 2, and its fields survive recreation through onSaveInstanceState and onCreate.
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
public class Audio140757 extends SherlockListActivity implements View.OnClickListener {

	//  static members
	private static boolean autoPlayEnabled = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it with the key "list"
	 * whether the action bar's home button should act as "up".
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	//  instance members
	private Audio140757$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop so no load work outlives the visible
	 * activity.
	 */
	private CacheSyncTask8 loadTask;

	//  track info
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog's scroll view; onSaveInstanceState reads it
	 * from the view while the dialog shows, and onCreate restores it with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The track info strings below are filled by applyTrackMetadata and copied into dialog 2 by
	 * onPrepareDialog, where a null or empty value hides that section's heading, separator line
	 * and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched: set by the track info context action, cleared by
	 * postMetadata, by a failed asset open and by onDestroy. A non-null value in saved state tells
	 * onCreate a fetch was under way.
	 */
	AudioItem trackInfoItem;
	/**
	 * The running metadata task, kept so onDestroy can cancel it.
	 */
	InfoTask trackInfoTask;

	//  save the last bad result page
	volatile String mLastBad7Html;

	/**
	 * True when the track type and file arrays describe a playlist that must be expanded; it
	 * decides whether onStop saves the playlist file and whether onRestart reloads or re-expands.
	 */
	private boolean playlistExpandable;
	/**
	 * One-shot flag read by bindListAdapter; onCreate clears it, and when a bind finds it set with
	 * both a playlist and a service, the bind may start track 0 and then clears it.
	 */
	boolean needsListBinding;
	private boolean retainingInstance;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, applied once there and
	 * then dropped.
	 */
	private Parcelable listState;

	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null again when the menu has no
	 * refresh action; showRefreshProgress and hideRefreshProgress only touch the action view when
	 * it is set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a request to show the refresh spinner made while refreshMenuItem was still null;
	 * onCreateOptionsMenu shows the spinner once the item exists, and the flag is saved across
	 * recreation.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set whenever the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;

	/**
	 * Whether dialog 2 should be filled from the track info fields; saved and restored with the
	 * instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to a list row position to get the playlist index, so rows before the first track can
	 * be skipped; every position-to-index mapping in this class adds it.
	 */
	private int itemOffset;

	/**
	 * Playlist shown in the list; the playlist receiver replaces it when a load or expand
	 * finishes.
	 */
	Playlist playlist;
	InfoTask pendingTask;

	/**
	 * Looked up again by each updateSeekBar call and set to null in onStop, so receivers and
	 * tickers check it for null before use.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last text passed to setTrackTitle; saved in the instance state and shown again by onCreate.
	 */
	String statusText;

	/**
	 * Null until the service connection supplies it and again after onDestroy, so callers test it
	 * or go through isPlayingThisPlaylist before using it.
	 */
	AudioService audioService;
	private Audio140757$AudioServiceReceiver audioServiceReceiver;
	boolean serviceReady;
	/**
	 * When this is null, the cache actions in the context menu fall back to sending intents to
	 * AudioCacheService instead of calling it directly.
	 */
	AudioCacheService cacheService;
	private Audio140757$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means not yet read; onCreate reads the theme only in that case, and onStart reapplies it
	 * to the action bar.
	 */
	int themeId = -1;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * One Toast reused by showToast, so quick mode changes replace the visible text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;

	/**
	 * True while the audio service is connected; onStop resets it after unbinding.
	 */
	boolean serviceConnected = false;
	/**
	 * Set when bindService has been called, so onStart does not bind a second time while a
	 * connection is still pending; onStop resets it together with serviceConnected.
	 */
	private boolean bindRequested = false;

	/**
	 * Feature switches: the first four control which context menu entries appear and whether their
	 * actions run, the last whether the options menu keeps its share provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	private boolean shareProviderEnabled = true;
	/** The share action provider of the options menu; setTrackTitle gives it a fresh intent. */
	private ShareActionProvider shareActionProvider;

	boolean blinkVisible = false;
	/**
	 * Created with the activity, so posted runnables run on the UI thread; metadata results and
	 * error toasts are delivered through it.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation captured in onCreate, -1 until then.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new PlaybackServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection19(this);

	/**
	 * Started by the service receiver when playback pauses and stopped on every other state
	 * change.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable15(this));
	/**
	 * Posted by updateSeekBar one second after a refresh while the service is playing.
	 */
	Runnable progressUpdater = new ActivityProgressTicker(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
	}

	@Override
	public void onBackPressed() {
		// The helper sees the back press before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Routes the music control buttons and the shuffle and repeat indicators; a null view is
	 * ignored.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}

		//  figure out which was clicked, then deal with it
		switch (view.getId()) {
		// Hands the shown playlist to the service before the play intent, so the service plays
		// this list at its current index (0 when there is no playlist); PLAYER_TYPE 0 matches the
		// value sent with the bind intent in onStart.
		case R.id.play:
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
				intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
			break;
		case R.id.pause:
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		// When the service is already on this playlist it moves to the previous track itself;
		// otherwise only the local index moves and the list is redrawn so the highlighted row
		// follows.
		case R.id.prev:
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.previous();

					//  update the list to show the new state
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.next:
			// Same split as the previous button: the service advances when it owns this playlist,
			// otherwise the local playlist advances with a MANUAL reason.
			if (isPlayingThisPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else {
				if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					//  update the list to show the new state
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.indicator_shuffle_box:
		   // Any order other than SEQUENTIAL counts as shuffled, so a tap always switches between
		   // SEQUENTIAL and SHUFFLE and shows the matching toast.
		   if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
			   applyShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
		   } else {
			   applyShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		   }
		   break;
		case R.id.indicator_repeat_box:
			// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for the
			// new mode.
			RepeatMode repeatMode = getRepeatMode();
			switch (repeatMode) {
			case OFF:
				applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
				break;
			case ONE_TRACK:
				applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
			case ALL_TRACKS:
				applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
				break;
			default:
				break;
			}
			break;
		}
	}
	
	/**
	 * The item id carries the list row position given by onCreateContextMenu and the group id
	 * selects the action; unknown groups and items with id -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retcode = true;
		int position = item.getItemId();

		// Example: a long-press on row 3 with itemOffset 0 adds items with id 3, so position 3
		// here is playlist index 3.
		if (position != -1) {
			//  if the list contains a header,
			// then we'll need to adjust position by its size
			position = itemOffset + position;

			switch (item.getGroupId()) {
			// Deletes the cached copy of the item's uri, directly when the cache service is bound,
			// otherwise through a DELETE intent carrying the uri.
			case 19:   //  delete cache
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
			// Only cacheable items that are not live streams are downloaded; the third argument of
			// startDownload and the AUTOPLAY extra carry the same true value on both paths.
			case 11:   //  cache and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null
						&& audioItem.isCacheable()
						&& !audioItem.getType().isLiveStream()) {
						if (cacheService != null) {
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
			// Same as the cache-and-play case, but with autoplay false on both the direct call and
			// the intent path.
			case 12:   //  cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null
						&& audioItem.isCacheable()
						&& !audioItem.getType().isLiveStream()) {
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
			case 13:   //  cancel caching
				// Cancelling needs the bound cache service; without it nothing is sent.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Shares a text line built from the selected item; describeTrack gives an empty string
			// for an item with neither title nor uri, and then the app title is shared instead.
			case 4:   //  share
				if (shareEnabled) {  
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = describeTrack(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
						break;
					}
				}
				break;
			// The alarm, notification and ringtone cases all go through setAsRingtone, which
			// checks storage, stream type and telephony before anything is sent.
			case 3:   //  alarm sound
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 2:   //  notification sound
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 14:   //  open
				//  play the selected item
				playTrackAt(position);
				break;
			// Open and play both start the tapped track through playTrackAt.
			case 15:   //  play
				playTrackAt(position);
				break;
			case 16:   //  pause
				if (audioService != null && playlist != null) {
					// Pausing only applies when this row is the service's current track in this
					// same playlist; auto-resume is turned off before the pause intent so playback
					// is not restarted on its own.
					boolean isCurrentItem = (playlist.isSameList(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position));
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoResume(false);
						
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			// Resets the stored playback progress of the row to 0; when the row is the service's
			// current track the service also seeks to 0, and the list is redrawn in both cases.
			case 18:   //  progress
				if (audioService != null && playlist != null) {
					boolean isCurrentItem = (playlist.isSameList(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position));
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setProgress(playlist.getItem(position).getUri(), 0);
						}
						
						//  update the list to show the new state
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getItem(position).getUri(), 0);

						//  update the list to show the new state
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 1:   //  ringtone
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			// Like pause: the stop intent is sent only for the service's current track, after
			// turning auto-resume off.
			case 17:   //  stop
				if (audioService != null && playlist != null) {
					boolean isCurrentItem = (playlist.isSameList(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position));
					if (isCurrentItem) {
						audioService.refresh();
						audioService.setAutoResume(false);
						
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			// Stores the item and opens progress dialog 3; onPrepareDialog for that id starts the
			// fetch, which reads trackInfoItem.
			case 6:   //  track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getType().isLiveStream();
						//  store the current item
						//  we will set the dialog's metadata when we create the dialog
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			default:
				retcode = super.onContextItemSelected(item);
			}
		}
		else {
			retcode = super.onContextItemSelected(item);
		}
		return retcode;
	}
	
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.audio_list);

		//  inflate the music controls ViewStub
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		// The controls come from a ViewStub; setInflatedId(-1) leaves the inflated view with the
		// id from its own layout, and a null inflate result hides the stub.
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				//  set the color of the track label
				TextView trackTitleTextView = (TextView)stubView.findViewById(R.id.track_title);
				if (trackTitleTextView != null) {
					try {
						// ColorParser may reject the string with IllegalArgumentException, in
						// which case the label keeps its layout color.
						trackTitleTextView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						//  ignore an invalid color
					}
				}
			}
		}

		// The play and pause buttons are cached in fields because updatePlayPauseButtons toggles
		// them often; prev and next only need their listener.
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
		
		//  get the user's theme, in case it's changed
		if (themeId == -1) {
			// Reading the theme only while themeId is -1 keeps a value set earlier in this
			// instance.
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar,
				false,
				homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Registering the list gives long-presses a context menu built by onCreateContextMenu.
		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			//  set the background image
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140757_background_image);
		}
		
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			// ARGB color with alpha 0x7f, a dark grey at roughly half opacity laid over the
			// background image.
			backgroundFrostingView.setBackgroundColor(0x7f333333);
		}
		
		// Becomes true when the saved state holds an item whose info was still loading; it forces
		// a fresh playlist load below.
		boolean showTrackInfo = false;
		
		//  unpack the saved state, if any
		if (savedState != null) {
			//  get the track metadata if we were loading
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			mLastBad7Html = savedState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + mLastBad7Html;
			// A saved trackInfoItem means the info fetch was still running when the state was
			// saved.
			trackInfoItem = savedState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				showTrackInfo = true;
			}
			
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");

			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			
			//  get the status text
			statusText = savedState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			// These three flags are restored before the playlist decision below, which may
			// overwrite playlistExpandable and needRefreshAction.
			progressPending =
				savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction =
				savedState.getBoolean("NeedRefreshAction");
			playlistExpandable =
				savedState.getBoolean("PlaylistIsExpandable");
		}

		needsListBinding = false;

		// When the playlist manager is idle the playlist is set up here; when it is busy, its
		// broadcast will deliver the playlist to the receiver instead.
		if (!Audio140757_PlaylistManager.isLoadingOrExpanding(this)) {
			//  see if we have a saved playlist
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio140757_track_types,
				R.array.Audio140757_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// 86400000 ms is 24 hours: a saved playlist file older than that is not used. A
				// pending track info request lowers the limit to 0.
				long maxAgeMillis = 86400000L;
				if (showingTrackInfo || showTrackInfo) {
					maxAgeMillis = 0L;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				// A non-expandable playlist is built in memory from the four resource arrays with
				// the stored shuffle and repeat modes, and the list is bound at once.
				playlist = new PlaylistBuilder(this)
					.setPath("Audio140757/playlist_601919_608504_140757")
					.setTracks(this,
						R.array.Audio140757_track_files,
						R.array.Audio140757_track_titles,
						R.array.Audio140757_track_descriptions,
						R.array.Audio140757_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwnerClassName(getClass().getName())
					.build();

				//  bind the list adapter to the new playlist
				bindListAdapter(list);
			}
		} else {
			// Only a fresh start recomputes the expandable flag here; after recreation the saved
			// values restored above are kept.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio140757_track_types,
					R.array.Audio140757_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Resumes the refresh spinner for an expansion that is still running; if the menu is
			// not built yet, progressPending defers it.
			if (Audio140757_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActivityUtils.setup(this);
		
		// The cast assumes the window service is present; the display null check only guards
		// getDefaultDisplay.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Menu items use the raw row position as their item id, and onContextItemSelected adds
	 * itemOffset again to reach the playlist index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + itemOffset;

		// Invalid positions, such as rows before the first track, get no menu entries at all.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				//  add the "track info" option
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry is left out on devices without telephony; notification, alarm and
			// share depend only on their switches.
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
	 * Id 0 is the about dialog, 2 the track info dialog and 3 the indeterminate progress dialog
	 * shown while the info is fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: //  "About" dialog
			dialog = AboutDialogFactory.createAboutDialog(this);
			break;
		case 2: // track info
			LayoutInflater factory = LayoutInflater.from(this);

			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can find its fields and scroll view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok,
					new DismissDialogListenerAlt2(this))
				.setOnCancelListener(new CancelDownloadListenerAlt(this))
				.create();
			break;
		case 3: // getting track info
			// Cancelling the progress dialog runs CancelTaskListenerAlt2 with this activity.
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
				.setOnCancelListener(new CancelTaskListenerAlt2(
					this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The app menu is inflated before the default one so its items come first.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		//  inflate the app-specific menu items
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareProviderEnabled) {
			//  attach the share provider with a plain text share intent
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// The provider is kept in a field so setTrackTitle can give it a new share intent
				// whenever the title changes.
				ShareActionProvider shareActionProvider =
					(ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName(
						"share_history.xml");

					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
					this.shareActionProvider = shareActionProvider;
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		//  inflate the default menu items
		menuInflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			// Clearing the field makes later showRefreshProgress calls only set progressPending.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info fetch, drops the service reference and releases the background
	 * drawables; unbinding and receiver cleanup already happened in onStop.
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
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Taps on a row play that playlist index; negative indexes, which can only come from a
	 * negative itemOffset, are ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		int trackIndex = itemOffset + position;
		if (trackIndex >= 0) {
			//  play the selected item
			playTrackAt(trackIndex);
		}
		
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * handled marks items consumed here; the rest are offered to ActionBarHelper and then the
	 * superclass, and false is returned only when none of them takes the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first so bindListAdapter can restore it after the
			// expanded playlist is bound.
			savePlaybackPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle cases leave handled false, so after the mode change the item is also offered
		// to ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			applyShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			applyShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			// Scrolls to the current track only while the service is active on this same playlist
			// and returns at once; in every other case a toast says there is no current track.
			if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
				getListView().setSelection(playlist.getCurrentIndex());
				return true;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled && !ActionBarHelper.handleOptionsItem(this, item)
				&& !super.onOptionsItemSelected(item)) {
			return false;
		}

		return true;
	}

	/**
	 * Each pause stores the list position, the player state and the current index, and clears
	 * retainingInstance.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePlaybackPosition();
		retainingInstance = false;
	}

	/**
	 * For id 2 it copies the track info fields into the dialog; for id 3 it starts the fetch whose
	 * result feeds those fields.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			// Nothing is filled unless showingTrackInfo is set and the dialog view has been
			// inflated.
			if (showingTrackInfo && trackInfoView != null) {
				//  add the track info to the dialog before showing it
				
				//  title
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// An empty or missing title shows the "no title" string instead of a blank
					// line.
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						textView.setText(getString(R.string.track_has_no_title));
					} else {
						textView.setText(trackInfoTitle);
					}
				}
				
				//  artist
				View headerView = trackInfoView.findViewById(R.id.artist_heading);
				View separatorView = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				// An empty artist hides its heading, separator and text; album, year, shoutcast
				// and description below follow the same pattern.
				if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {

					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				//  album
				headerView = trackInfoView.findViewById(R.id.album_heading);
				separatorView = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				//  year
				headerView = trackInfoView.findViewById(R.id.year_heading);
				separatorView = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() == 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				
				//  shoutcast
				headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
				separatorView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}

				//  description
				headerView = trackInfoView.findViewById(R.id.description_heading);
				separatorView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
					if (headerView != null) {
						headerView.setVisibility(View.GONE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				} else {
					if (headerView != null) {
						headerView.setVisibility(View.VISIBLE);
					}
					if (separatorView != null) {
						separatorView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						
						//  now that we have the text, we need to scroll it
						// to the previous scroll position, if any
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						// Posting defers the scroll until after this pass, once the description
						// text has been set.
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnableAlt2(this, scrollView));
						}
					}
				}
			}
		}
		else if (id == 3) {
			// The fetch works on the item stored by the context menu; with none, an error toast is
			// posted instead.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams use MetadataFetchTask on the uri, other items read tags from an
				// asset or from the stream.
				if (audioItem.getType().isLiveStream()) {
					String uri = audioItem.getUri();
					// isNewHtml is false for the uri stored in mLastBad7Html, so that uri gets
					// empty metadata without a new fetch.
					if (isNewHtml(uri)) {
						trackInfoItem = audioItem;
						PlaylistLoadListenerAlt callback = new PlaylistLoadListenerAlt(this, audioItem);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						//  save the task so we can kill it if desired
						trackInfoTask = task;
						task.execute(new String[] { uri });
					} else {
						postMetadata(audioItem, TrackMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallbackAlt2 callback = new TrackInfoCallbackAlt2(this, audioItem);
					// Asset paths are prefixed with the playlist folder when it is non-empty:
					// folder "tracks" and uri "a.mp3" open "tracks/a.mp3".
					if (audioItem.isAsset()) {
						MetadataTask task = new MetadataTask(callback);
						//  save the task so we can kill it if desired
						trackInfoTask = task;
						try {
							String path = audioItem.getUri();
							String folder = (playlist != null ? playlist.getFolder() : null);
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(path);
							task.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackLoadRunnableAlt(this, audioItem));
							}
						}
					} else {
						// Items that are not assets are passed to StreamInfoTask by uri.
						StreamInfoTask task = new StreamInfoTask(callback);
						//  save the task so we can kill it if desired
						trackInfoTask = task;
						task.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				//  show this with a toast
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToastAlt(this));
				}
			}
		}
	}
	
	/**
	 * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
	 * opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int itemId;
				// Any order other than SEQUENTIAL checks the "shuffle on" item.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_off;
				} else {
					itemId = R.id.shuffle_mode_on;
				}
				MenuItem subItem = subMenu.findItem(itemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();

				int itemId;
				// A repeat mode not listed here checks the "off" item.
				switch (repeatMode) {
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

				MenuItem subItem = subMenu.findItem(itemId);
				if (subItem != null) {
					subItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Expandable playlists are refreshed when the activity comes back: an EXPANDED status expands
	 * again, a SAVED status reloads the file if it is under 24 hours old, and other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio140757_PlaylistManager.loadStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	/**
	 * The list state is only stored here; onResume applies it after the adapter exists.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Applied once, then cleared so a later resume does not jump back to an old position.
		if (listState != null) {
			ListView list = getListView();
			
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
	}
	
	/**
	 * Marks that the activity is being recreated for a configuration change; onPause clears the
	 * mark.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys written here are the same ones onCreate and onRestoreInstanceState read back, so
	 * renaming one side breaks restoring.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//  save the list scroll position
		ListView list = getListView();
		// Kept in the field as well as in the bundle.
		listState = list.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		//  save the item whose track info was being loaded
		if (trackInfoItem != null) {
			// Written only when a fetch is running; onCreate treats a present value as an
			// interrupted fetch.
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putString("LastBad7Html", mLastBad7Html);

		//  track info - showing?
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		//  if so, get its scroll position
		if (showingTrackInfo && trackInfoView != null) {
			// The scroll offset is read from the live dialog only while it shows; otherwise the
			// last stored trackInfoScrollY is not written.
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

		// Saved so a spinner requested before the menu existed is still shown after recreation.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		//  save the status text
		outState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds the service once and registers the three receivers; each receiver field is null after
	 * onStop, so every start registers fresh instances.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		//  set the action bar's theme, in case it's changed
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		//  get the user's current stream type preference
		streamType = PodcastPreferences.getStreamType(this);
		
		//  bind the service if it isn't already bound
		if (!serviceConnected && !bindRequested) {
			// Set before bindService so a second onStart before the connection completes does not
			// bind again.
			bindRequested = true;
			
			// The bind intent carries the START action and PLAYER_TYPE 0, the same player type the
			// play button sends.
			Intent bindIntent =
				new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			// Each filter also requires the default category.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio140757$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
	
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio140757$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.SABAH.Audio140757.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio140757$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Refreshes the seek bar, times and play/pause buttons after the receivers are in place.
		updateSeekBar();
	}
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, then
	 * cancels the load task, unbinds the service and unregisters all receivers.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Audio140757_PlaylistManager.isSavingOrExpanding(this)) {
			//  save the playlist to internal storage
			savePlaylistFile();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds a requested or established connection. bindRequested is reset so the next onStart
		// binds again.
		if (serviceConnected || bindRequested) {
			unbindService(audioConnection);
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

		// Clearing these cached views makes setTrackTitle and updateSeekBar look them up again
		// after the next start.
		trackTitleView = null;
		seekBar = null;
		
		// Stops the spinner; a later onCreateOptionsMenu will not bring it back because
		// progressPending is cleared too.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	/**
	 * Stores the text in statusText, shows it in the lazily found title view and gives the share
	 * provider a new intent so shared text follows the title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}

		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}
	
	/**
	 * Reads the stored repeat mode, defaulting to OFF when nothing is stored; valueOf throws
	 * IllegalArgumentException for a stored name that is not a RepeatMode.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		// The playlist, the service and then OFF are consulted only when no preferences were
		// returned.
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
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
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
	 * Any order other than SHUFFLE shows the "off" icon.
	 */
	private void updateShuffleIcon(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the order on the shown playlist and on the service's playlist, reshuffles where needed,
	 * updates the icon, stores the choice and shows the toast text if any.
	 */
	private void applyShuffleMode(PlayOrder playOrder, String toastText) {
		//  set the new shuffle state of the playlist
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = (audioService != null ? audioService.getPlaylist() : null);
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The service's playlist is not shuffled again when it is the same list as the
				// shown one, which was just shuffled above.
				boolean shouldReshuffle = true;
				if (playlist != null) {
					if (audioPlaylist.isSameList(playlist)) {
						shouldReshuffle = false;
					}
				}
				if (shouldReshuffle) {
					audioPlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIcon(playOrder);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				// commit writes synchronously, so getPlaylistMode sees the new value right after
				// this call.
				editor.commit();
			}
		}
		
		// Menu selections pass null, so only the indicator taps show a toast.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	private void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Pushes the mode to the service and the shown playlist, updates the icon, then stores it
	 * under REPEAT_MODE with a synchronous commit.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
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
	 * Both icons follow the stored preferences, not the playlist object.
	 */
	void updateModeIcons() {
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * Exactly one of the two buttons is visible afterwards; the buttons are looked up lazily in
	 * case onCreate did not find them.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		// Pause shows only when playing and the service holds this playlist, so playback of
		// another list leaves the play button visible here.
		if (isPlaying && isPlayingThisPlaylist()) {
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.GONE);
			}
			
			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (playButton == null) {
				playButton = (ImageButton)findViewById(R.id.play);
			}
			if (playButton != null) {
				playButton.setVisibility(View.VISIBLE);
			}
			
			if (pauseButton == null) {
				pauseButton = (ImageButton)findViewById(R.id.pause);
			}
			if (pauseButton != null) {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Builds "title (artist, album, year)", leaving out empty parts. Example: title "Song", artist
	 * "A", album "B" gives "Song (A, B)". With no title it uses the uri, or an empty string when
	 * the uri is empty too. A non-empty result is wrapped in listening_to.
	 */
	private String describeTrack(AudioItem audioItem) {
		// A null item yields an empty description, so the method returns an empty string.
		String description = null;
		if (audioItem != null) {
			String title = audioItem.getTitle();
			if (title == null || title.length() == 0) {
				String uri = audioItem.getUri();
				if (uri == null || uri.length() == 0) {
					description = "";
				} else {
					description = audioItem.getUri();
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				// Parts are joined with ", " inside parentheses in artist, album, year order; year
				// only gives "Song (1999)", and no parts gives just the title.
				if (haveArtist || haveAlbum || haveYear) {
					description = title + " (";
					if (haveArtist) {
						description += artist;
						if (haveAlbum) {
							description += ", " + album;
						}
						if (haveYear) {
							description += ", " + year;
						}
					} else if (haveAlbum) {
						description += album;
						if (haveYear) {
							description += ", " + year;
						}
					} else if (haveYear) {
						description += year;
					}
					description += ")";
				} else {
					description = title;
				}
				// Items that show their uri get it appended after a space.
				if (audioItem.showsUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += audioItem.getUri();
				}
			}
		} else {
			description = "";
		}

		return (description.length() == 0) ? "" : getString(R.string.listening_to, description);
	}
	
	/**
	 * Picks the share text in order: the service's now-playing text and, if shown, its item uri
	 * while the service has a track; otherwise the shown playlist's current item; otherwise the
	 * app title.
	 */
	private Intent createShareIntent() {
		String text = "";
		// Now-playing text equal to the "no track" string is not shared.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
				&& !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			// describeTrack already wraps its text in listening_to.
			text = describeTrack(playlist.getCurrentItem());
		}
		
		// Falls back to the app title when neither source gave any text.
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}
	
	/**
	 * Swaps the refresh icon for an indeterminate progress view, or records the request in
	 * progressPending until the menu item exists.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Always clears progressPending, even when there is no menu item to reset.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON file; it answers with PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the receiver expands the playlist in the second case.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.LOAD", null, this, Audio140757_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140757_playlist.json");
		// maxAge is in milliseconds; onCreate passes 0 when a track info request was pending.
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only gives it the current playlist,
	 * then restores the saved list position.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			//  create the list adapter if it's not done already
			if (getListAdapter() == null) {
				// Assumes any existing adapter is a PlaylistAdapter, since this is the only place
				// that sets one.
				setListAdapter(new PlaylistAdapter(this,
					playlist,
					R.layout.audio_list_row_audio140757));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
			if (sharedPreferences != null) {
				//  restore the saved list position
				int index = sharedPreferences.getInt("listIndex", 0);
				int top = sharedPreferences.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			
			if (needsListBinding && playlist != null && audioService != null) {
				boolean isPlayingThisPlaylist = playlist.isSameList(audioService.getPlaylist());
				
				// The one-shot start of track 0 happens when the service is idle, or when it is
				// active (playing, paused or preparing) with a different playlist.
				if (audioService.isIdle() || (audioService.isActive() && !isPlayingThisPlaylist)) {
					playTrackAt(0);
				}
				
				needsListBinding = false;
			}
		}
	}

	//  stuff for connections and broadcasts
	final boolean isPlayingThisPlaylist() {
		// Receivers use this to ignore service broadcasts about a playlist other than the shown
		// one.
		return (audioService != null
			&& playlist != null
			&& playlist.isSameList(audioService.getPlaylist()));
	}
	
	/**
	 * Used to hide the ringtone context entry and to refuse a ringtone on phones without
	 * telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager =
			(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		//  if we can't tell, assume the device has a phone
		return (telephonyManager == null
			|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Reuses one Toast, changing its text; null or empty text shows nothing.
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
	
	/**
	 * Maps a RingtoneManager type to its display name for error toasts.
	 */
	private String getTypeName(int type) {
		String typeName = null;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			// Only the three types above are ever passed by this class.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	/**
	 * Requires mounted external storage and a valid non-live item before sending the item, its
	 * folder and the type to SetRingtoneService, whose outcome arrives through
	 * SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		boolean hasStorage = (state != null
			&& Environment.MEDIA_MOUNTED.equals(state));
		if (hasStorage) {
			if (playlist != null) {
				//  send the selected item to the ringtone service
				AudioItem audioItem =
					(playlist.isValidIndex(position)) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					// Live streams cannot be saved as a sound, so the toast names the requested
					// sound type.
					if (audioItem.getType().isLiveStream()) {
						String ringtoneText = getTypeName(type);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneText), Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
		
						// The ringtone type is sent only when the device has telephony;
						// notification and alarm sounds are always allowed.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneText = getTypeName(type);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneText), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * False for a null uri and for the uri stored in mLastBad7Html.
	 */
	boolean isNewHtml(String uri) {
		return (uri != null && !uri.equals(mLastBad7Html));
	}
	
	/**
	 * True only when the cache service is bound and a file exists at the path it gives for the
	 * uri.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
			&& new File(cacheService.getCachePath(uri)).exists();
	}
	
	/**
	 * The view is found on first use and cached.
	 */
	private void setTotalTime(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
	}
	
	/**
	 * Package-visible so the receivers can reset the time to "0:00" or show a new position.
	 */
	final void setCurrentTime(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Registers a playlist skeleton with the manager and asks it to fill it from the four resource
	 * arrays, then save it; PLAYLIST_EXPANDED or an ERROR broadcast later hides the spinner.
	 */
	final void expandPlaylist() {
		//  ask the playlist manager to expand the list's contents
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140757_PlaylistManager.class);
		
		// Built without tracks; the manager fills it from the resource ids passed in the intent.
		Playlist expandablePlaylist = new PlaylistBuilder(this)
			.setPath("Audio140757/playlist_601919_608504_140757")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwnerClassName(getClass().getName())
			.build();
		if (expandablePlaylist != null) {
			Audio140757_PlaylistManager.setCurrentPlaylist(expandablePlaylist);
			
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140757_track_files);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140757_track_titles);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140757_track_descriptions);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140757_track_types);
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140757_playlist.json");
			// The same file name is used by loadPlaylist and savePlaylistFile, so the expanded
			// result is what the next load finds.
			intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			//  bind the list adapter to the current playlist
			ListView list = getListView();
			bindListAdapter(list);
		}
	}

	/**
	 * Saves the first visible row and its top offset: row 5 scrolled 20 px up gives listIndex 5
	 * and listTop -20, which bindListAdapter passes to setSelectionFromTop.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// An empty list has no child, so the offset defaults to 0.
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// Player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Makes pos the playlist's current index, then asks the service to play it; pos is an adapter
	 * index and the adapter must already be set.
	 */
	void playTrackAt(int pos) {
		if (playlist != null) {
			//  save the new index in the playlist
			playlist.setCurrentIndex(pos);
		}
		
		//  get the selected item from the list
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(pos);
		// Nothing is played when the adapter has no item at pos or the service is not bound.
		if (selectedItem != null) {
			//  send the selected item to the service for playback
			if (audioService != null) {
				// Handing over the playlist and refreshing before the play intent makes
				// TRACK_INDEX refer to this list; auto-resume is turned off first.
				audioService.setPlaylist(playlist);
				audioService.refresh();

				//  set auto-advance off
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", pos);
				startService(intent);

				// Cleared so the next updateSeekBar looks up the title view again and shows the
				// service's now-playing text.
				trackTitleView = null;
				// Without a connection it binds with the same play intent; with one it refreshes
				// the seek bar now.
				if (!serviceConnected) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}
	
	/**
	 * Refreshes the seek bar, times and play/pause buttons from the service; the bar stays
	 * disabled unless the service plays this playlist.
	 */
	final void updateSeekBar() {
		// The seek bar is looked up again on every call because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The bar's maximum is the track duration, so progress and positions share one
					// unit.
					seekBar.setMax(audioService.getDuration());
	
					if (trackTitleView == null) {
						//  audioService has a track, but trackTitleView not set yet.
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int seekPosition = audioService.getPosition();
					// A position of -1 resets the bar and shows "0:00"; a duration of -1 does the
					// same for the total time.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormat.format(seekPosition));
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

					// Schedules progressUpdater after 1000 ms only while playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				//  install the seek bar listener
				seekBar.setOnSeekBarChangeListener(new SeekBarListener10(this));
				// A new listener is installed on every refresh.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * Makes the shown playlist the manager's current one, then asks the manager to write it to the
	 * JSON file.
	 */
	final void savePlaylistFile() {
		//  ask the playlist manager to save the current playlist
		Intent intent = new Intent("com.CYNEREN.SABAH.Audio140757.PlaylistManager.action.SAVE", null, this, Audio140757_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140757_playlist.json");
		// Set before startService so the manager sees this playlist when it handles the SAVE
		// action.
		Audio140757_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Clears the fetch state first, so a state save after this no longer reports a fetch in
	 * progress, then posts the result to the UI thread.
	 */
	void postMetadata(AudioItem audioItem, TrackMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadAction(this, audioItem, metadata));
		}
	}
	
	/**
	 * Turns fetched metadata into the track info fields; artist, album and year are always
	 * cleared, so dialog 2 hides those sections.
	 */
	void applyTrackMetadata(AudioItem audioItem, TrackMetadata metadata) {
		// Compares by reference against TrackMetadata.empty(), so only that exact instance counts
		// as having no stream details.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			// A song title is added below the item title after a blank line.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Builds five lines: online or offline from a non-zero status, then current and unique
			// listeners, peak listeners, max listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(separator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(separator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(separator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(separator)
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
	
	//  adjust the new playlist to match the one the audio service is playing, then hand it to the service
	void syncServicePlaylist(Playlist newPlaylist) {
		// Lines the new playlist up with what the service is playing, copies the service's state
		// into it and hands it to the service; when the service's list differs from `playlist` and
		// is not the same list as the new one, it returns without changing the service.
		if (audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// Called before equalsPlaylist, as the comparison appears to rely on it.
				Playlist.prepareComparison();
				if (!audioPlaylist.equalsPlaylist(playlist)) {
					if (!audioPlaylist.isSameList(newPlaylist)) {
						return;
					}
					//  see if the index of the current item is the same,
					// or at least an item with the current playback uri is
					int index = audioPlaylist.getCurrentIndex();
					// The service list's current index is kept when the item there matches the
					// service's current item; otherwise the current item is searched in the new
					// playlist by item, then by uri, and -1 results when not found.
					if (index == -1
						|| !AudioItem.isSame(audioPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					
					// An index outside the new playlist leaves its current index unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copied so the list shows the service's real state for its rows.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Reached when the playlists already match, when the service has no playlist, or after
			// the index was aligned.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * The ticker starts only once currentTimeView has been found by setCurrentTime; the time view
	 * stays visible whether the ticker runs or not.
	 */
	void startProgressTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.start();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stopping also leaves the time view visible.
	 */
	void stopProgressTicker() {
		if (progressTicker != null) {
			progressTicker.stop();
		}
		if (currentTimeView != null) {
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Used for the Stopped state: the bar goes to 0 and the time to "0:00", looking the bar up if
	 * onStop cleared it.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
}
