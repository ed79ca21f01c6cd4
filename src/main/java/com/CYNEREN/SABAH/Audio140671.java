/*
 * Shows one fixed audio playlist in a list screen with play, pause, previous, next, shuffle and
 * repeat controls, and drives the bound AudioService both by direct calls and by start-service
 * intents. The list is built straight from resource arrays or, when it is expandable, obtained
 * from the Audio140671_PlaylistManager service, which loads, expands and saves it in the
 * background and answers with broadcasts to receivers registered in onStart. The audio service is
 * bound in onStart and unbound in onStop, and its broadcasts drive the seek bar, title and
 * buttons. Shuffle and repeat are stored in shared preferences and pushed to both the activity's
 * and the service's lists. List position and track-info dialog state are carried across restarts
 * in preferences and the saved instance state.
 */
package com.CYNEREN.SABAH;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Audio140671 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Shared by every instance; consulted only in onCreate to decide whether the home button acts
	 * as up.
	 */
	private static HomeUpHelper			homeUpHelper					= new HomeUpHelper();

	/**
	 * An activity is constructed on the main thread, so this handler posts the track-info
	 * runnables to the UI thread.
	 */
	private final Handler					handler							= new Handler();

	private CacheSyncTask6					metadataTask;
	/**
	 * Set just before each bindService call so onStart does not bind twice while a connection is
	 * pending. onStop unbinds if this or serviceBound is set and then clears both.
	 */
	private boolean							bindRequested					= false;
	boolean									serviceBound					= false;
	/**
	 * The same connection object is used for every bind and for the unbind in onStop, because
	 * unbindService only accepts the connection that was bound.
	 */
	private ServiceConnection				playerConnection				= new AudioServiceConnection24(this);
	private ServiceConnection				cacheConnection					= new CacheServiceConnection25(this);
	/**
	 * Null until the connection supplies the service, and null again after onDestroy; callers
	 * check it before use.
	 */
	AudioService							audioService;
	AudioCacheService						cacheService;
	boolean									isBound;
	/**
	 * Each receiver is created and registered in onStart only when its field is null, and
	 * unregistered and nulled in onStop, so it is registered at most once per start.
	 */
	private Audio140671$AudioServiceReceiver	audioServiceReceiver;
	private Audio140671$PlaylistManagerReceiver	playlistReceiver;
	private Audio140671$SetRingtoneReceiver	ringtoneReceiver;
	/**
	 * The activity's own list. It can be a different object from the service's list; isSameList
	 * decides whether the two count as the same list.
	 */
	Playlist								playlist;
	private StreamType						streamType						= StreamType.STREAM;
	private int								displayRotation					= -1;

	/**
	 * These flags control both which context-menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on the ringtone, notification, alarm and share choices.
	 */
	private boolean							ringtoneEnabled			= true;
	private boolean							notificationEnabled			= true;
	private boolean							alarmEnabled			= true;
	private boolean							shareEnabled					= true;
	/**
	 * When false, onCreateOptionsMenu removes the share action and no provider is kept.
	 */
	private boolean							shouldShowShareAction			= true;
	/**
	 * Kept after the menu is built so setTrackTitle can give it a fresh share intent on every
	 * title change.
	 */
	private ShareActionProvider				shareActionProvider;
	/**
	 * When set, the next restoreListState call with a bound service and a list starts track 0 if
	 * the service is idle or active on another list, then clears the flag.
	 */
	boolean									needsSync;
	private boolean							retainingConfig;

	/**
	 * Started by startTicker while paused and stopped by stopTicker in the other states; each tick
	 * runs BlinkRunnable24.
	 */
	ProgressTicker							progressUpdater					= new ProgressTicker(new BlinkRunnable24(this));
	/**
	 * Flipped by BlinkRunnable24 on each tick: the elapsed time blinks while paused.
	 */
	boolean									blinkVisible;
	/**
	 * Found lazily and dropped in onStop; the receiver checks it for null before moving it.
	 */
	SeekBar									seekBar;
	private TextView						timeTotal;
	TextView								timeCurrent;
	private TextView						trackTitleView;

	/**
	 * Contents of the track-info dialog, id 2, kept in fields so onSaveInstanceState and onCreate
	 * can carry them across recreation. fillTrackInfo always sets artist, album and year to "".
	 */
	int										trackInfoScrollY;
	String									trackInfoTitle;
	String									trackInfoAlbum;
	String									trackInfoArtist;
	String									trackInfoYear;
	String									trackInfoShoutcast;
	String									trackInfoDescription;
	boolean									showingTrackInfo;
	/**
	 * The item whose information dialog 3 is fetching. It is set before showDialog(3), cleared by
	 * postTrackInfo, by a failed asset open and by onDestroy, and saved under GettingTrackInfo.
	 */
	AudioItem								pendingTrack;
	/**
	 * The running information fetch; onDestroy cancels it.
	 */
	InfoTask								trackInfoTask;
	private View							trackInfoView;
	/**
	 * isDifferentFromLast compares against this: a live stream whose URI equals it gets empty
	 * metadata without a network fetch.
	 */
	volatile String							lastBad7Html;
	/**
	 * The title last passed to setTrackTitle. The receivers compare it with the no-track string,
	 * and it is saved and restored as StatusText.
	 */
	String									statusText;
	/**
	 * Held from onRestoreInstanceState until onResume applies it to the list view and clears it.
	 */
	private Parcelable						listState;
	/**
	 * -1 means the theme has not been looked up yet; onCreate asks ActionBarHelper only then.
	 */
	int										themeId							= -1;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, and null while the refresh action is
	 * removed; the progress spinner is shown in this item's action view.
	 */
	private MenuItem						refreshItem;

	/**
	 * True when the playlist is built through the manager service rather than directly from
	 * resources; it decides loading in onCreate, status checks in onRestart and saving in onStop.
	 */
	private boolean							playlistExpandable;
	/**
	 * Controls whether onCreateOptionsMenu keeps the refresh item; it is saved across recreation.
	 */
	private boolean							needRefreshAction;
	PlaylistBuilder							playlistLoader2;
	/**
	 * Records a spinner request made before the refresh item existed; onCreateOptionsMenu replays
	 * it. It is saved across recreation.
	 */
	private boolean							progressPending;
	/**
	 * Added to list positions to turn them into playlist indexes. It is never assigned here, so it
	 * stays 0 and positions equal indexes.
	 */
	private int								listOffset;
	boolean									needPlay = false;
	private static boolean					sFirstRun					= true;
	/**
	 * One Toast is reused by showToast so rapid mode changes replace the shown text instead of
	 * queueing new toasts.
	 */
	private Toast							toast						= null;

	/**
	 * Posted with a one-second delay by updatePlaybackUi while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnable23(this);
	private ImageButton pauseButton;
	private ImageButton playButton;
	private ImageView backgroundImage;

	/**
	 * Builds the "listening to" text for an item. Every non-empty field of artist, album and year
	 * is shown, in that order, inside parentheses. For example, title "Song", artist "A", no album
	 * and year "1999" gives "Song (A, 1999)". A shareable URI is appended after a space. With no
	 * title, the URI alone is used. An empty text, as for a null item, yields "".
	 */
	private String describeTrack(AudioItem tsi)
	{
		String title = "";
			if (tsi != null)
			{
				title = tsi.getTitle();

				if (title != null && title.length() > 0)
				{
					// Show the title and any other useful stuff we have about
					// the track.
					String artist = tsi.getArtist();
					String album = tsi.getAlbum();
					String year = tsi.getYear();

					boolean hasArtist = artist != null && artist.length() > 0;
					boolean hasAlbum = album != null && album.length() > 0;
					boolean hasYear = year != null && year.length() > 0;

					if (hasArtist || hasAlbum || hasYear)
					{
						// We can show more than the title, so rebuild.
						title += " (";

						if (hasArtist)
						{
							// Definitely show artist.
							title += artist;
							if (hasAlbum)
							{
								// And maybe the album.
								title += ", " + album;

								if (hasYear)
								{
									// And (just maybe) the year.
									title += ", " + year;
								}
							}
							else if (hasYear)
							{
								// Maybe show year and forget about the album.
								title += ", " + year;
							}
						}
						else
						{
							if (hasAlbum)
							{
								// Definitely show album.
								title += album;
								if (hasYear)
								{
									// Maybe show year.
									title += ", " + year;
								}
							}
							else
							{
								if (hasYear)
								{
									// Show only the year.
									title += year;
								}
							}
						}

						// Whatever else we had to show, close the parens.
						title += ")";
					}

					// Example: "Song (A)" on an item that shows its URI becomes "Song (A)", a
					// space, then the URI.
					if(tsi.showsUri())
					{
						if (title.length() > 0)
						{
							title += " ";
						}

						title += tsi.getUri();
					}
				}
				else
				{
					// Without a title the URI stands in for it; a null or empty URI leaves the
					// text empty.
					title = tsi.getUri();

					if (title == null || title.length() <= 0)
					{
						title = "";
					}
					else
					{
						title = tsi.getUri();
					}
				}


			}

		// listening_to is a format string that wraps the description. An empty result is returned
		// as "" so callers can use their own fallback, as buildShareIntent and the share menu
		// choice do.
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}

	/**
	 * The checks run in order: external storage mounted, a playlist, a valid index, an item that
	 * is not a live stream, and a phone radio for the ringtone type. The first failure shows a
	 * toast. Otherwise SetRingtoneService is started with the item, the playlist folder and the
	 * RingtoneManager type, and its answer arrives at the ringtone receiver.
	 */
	private void setRingtone(int index, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index))
				{
					audioItem = playlist.getItem(index);
				}

				if (audioItem != null)
				{
					if (audioItem.getType().isLiveStream())
					{
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(ringtoneType)),
								Toast.LENGTH_LONG).show();
					}
					else if (!isPhoneNetwork() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
						ringtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						ringtoneIntent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// getTypeLabel throws for any type other than the three RingtoneManager constants, so
			// only those may be passed here.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the stored JSON list; the answer arrives as PLAYLIST_LOADED
	 * or PLAYLIST_NOT_LOADED at the playlist receiver. maxAgeMillis is passed on unchanged;
	 * callers pass 86400000, which is 24 hours, or 0.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent listIntent = new Intent(
				"com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.LOAD",
				null, this, Audio140671_PlaylistManager.class);
		listIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				"Audio140671_playlist.json");
		listIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(listIntent);
	}

	/**
	 * Binds the activity's list to the list view and returns to the scroll spot saved by
	 * saveListPosition. It does nothing when the list view is null.
	 */
	void restoreListState(ListView lv)
	{
		if (lv != null)
		{
			// The adapter is created once; later calls only give it the new list, so the list view
			// keeps the same adapter object.
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio140671));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// With no saved values the list is shown from row 0 at offset 0, which is the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// needsSync is used up here: the list starts at track 0 when the service has nothing
			// going or is active on another list, and the flag is cleared so later restores do not
			// restart playback.
			if (needsSync && playlist != null && audioService != null)
			{
				boolean isOurs = playlist.isSameList(audioService.getPlaylist());

				if ((audioService.isIdle())
						|| (audioService.isActive() && !isOurs))
				{

					playTrackAt(0);
				}

				needsSync = false;
			}
		}
	}

	/**
	 * Fills the dialog fields from an item and optional stream metadata. TrackMetadata.empty() is
	 * compared by identity, so only that shared instance counts as no metadata. With a song title
	 * the dialog title is the item title, a blank line, then the song title. The status line shows
	 * online for any non-zero status, followed by current and unique listeners, peak, maximum and
	 * bitrate, one per line.
	 */
	void fillTrackInfo(AudioItem tsi, TrackMetadata metadata)
	{
		if (metadata != null && metadata != TrackMetadata.empty())
		{
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
			{
				trackInfoTitle = tsi.getTitle() + newline + newline + metadata.getSongTitle();
			}
			else
			{
				trackInfoTitle = tsi.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else
		{
			trackInfoTitle = tsi.getTitle();
			trackInfoShoutcast = "";
		}

		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = tsi.getDescription();
	}

	/**
	 * Clears the pending task and item first, so a state save during the hand-off stores no
	 * GettingTrackInfo, then posts PlayTrackRunnable23 with the item and metadata to the UI-thread
	 * handler.
	 */
	void postTrackInfo(AudioItem tsi, TrackMetadata trackInfo)
	{
		trackInfoTask = null;
		pendingTrack = null;
		if (handler != null)
		{
			handler.post(new PlayTrackRunnable23(this, tsi, trackInfo));
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; nothing happens if the layout has no
	 * indicator.
	 */
	private void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null)
		{
			switch (mode)
			{
				case SEQUENTIAL:
					{
						shuffleIndicator.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
					}
					break;

				case SHUFFLE:
					{
						shuffleIndicator.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
					}
					break;

				default:
					{
						shuffleIndicator.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
					}
			}
		}
	}

	/**
	 * Applies the order to the activity's list and to the service's list, updates the indicator,
	 * stores PLAYLIST_MODE in preferences and shows the toast text if there is any.
	 */
	private void setShuffleMode(PlayOrder mode, String toastText)
	{
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist playerPlaylist = null;

		if (audioService != null)
		{
			playerPlaylist = audioService.getPlaylist();
		}

		if (playerPlaylist != null)
		{
			playerPlaylist.setPlayOrder(mode);
			// When isSameList says the service holds the activity's list, which was already
			// shuffled above, the second shuffle is skipped; otherwise, or without an activity
			// list, the service's list is shuffled on its own.
			if (mode == PlayOrder.SHUFFLE)
			{
				boolean needsShuffle = (playlist != null ? (!playerPlaylist.isSameList(playlist))
						: true);

				if (needsShuffle)
				{
					playerPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes before returning, so getShuffleMode reads the new mode at once.
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (repeatIndicator != null)
		{
			switch (mode)
			{
				case OFF:
					{
						repeatIndicator.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
					}
					break;

				case ONE_TRACK:
					{
						repeatIndicator.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));
					}
					break;

				case ALL_TRACKS:
					{
						repeatIndicator.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
					}
					break;

				default:
					{
						repeatIndicator.setImageDrawable(getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
					}
			}
		}
	}

	/**
	 * Repeat is set on the service itself and on the activity's list, then the indicator, the
	 * REPEAT_MODE preference and the optional toast follow, in the same pattern as setShuffleMode.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
		{
			showToast(toastText);
		}
	}

	/**
	 * statusText is updated even when no title view can be found, and the share intent is rebuilt
	 * on every title change.
	 */
	final void setTrackTitle(String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}

		if (shareActionProvider != null)
		{
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}

	/**
	 * Exactly one of play and pause is visible once both are found. Pause shows only when the
	 * caller reports playing and the service holds this list, so playback of another list leaves
	 * play visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		boolean isPlayingSet = isPlaying && isPlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (isPlayingSet)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (isPlayingSet)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service gives for that URI.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCachePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded list to the service while keeping its place. If the service's list
	 * differs from the activity's and is not the same list as the new one, it returns without
	 * touching the service. Otherwise the service's index is kept, or, when it is -1 or points at
	 * another item, the service's current item is searched in the new list by item and then by
	 * URI. Example: the service is on index 3, but item 3 is not its current item; that item's URI
	 * is found at 5, so the new list's current index becomes 5.
	 */
	void syncServicePlaylist(Playlist loaded)
	{
		if (audioService != null && loaded != null)
		{
			Playlist old = audioService.getPlaylist();

			if (old != null)
			{
				Playlist.prepareComparison();

				// In the receiver's calls the activity's playlist is already the loaded list, so
				// this compares the service's list with the new one.
				if (!old.equalsPlaylist(playlist))
				{
					if (!old.isSameList(loaded))
					{
						return;
					}

					// Find the track the service is on in the new playlist.
					int trackToPlay = old.getCurrentIndex();
					if (trackToPlay == -1
							|| !AudioItem.isSame(old.getItem(trackToPlay), audioService.getCurrentItem()))
					{
						AudioItem tsi = audioService.getCurrentItem();

						if (tsi != null)
						{
							trackToPlay = loaded.indexOf(tsi);
							if (trackToPlay == -1)
							{
								trackToPlay = loaded.indexOfUri(tsi.getUri());
							}
						}
						else
						{
							trackToPlay = -1;
						}
					}

					// An index of -1, or one outside the new list, leaves the loaded list's own
					// current index.
					if (loaded.isValidIndex(trackToPlay))
					{
						loaded.setCurrentIndex(trackToPlay);
					}
				}

				loaded.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(loaded);
			audioService.refresh();
		}
	}

	/**
	 * Preferences take priority. With no stored value the default OFF name is parsed, so the
	 * fallback to the list or the service is reached only when getSharedPreferences returns null.
	 * A stored name that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}

		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode()
	{
		PlayOrder playlistMode = null;

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}

		if (playlistMode == null)
		{
			if (playlist != null)
			{
				playlistMode = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playlistMode = audioService.getPlayOrder();
			}
			else
			{
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top edge so restoreListState can return to the same
	 * spot: row 12 scrolled 30 pixels up is saved as 12 and -30. An empty list saves offset 0. The
	 * player state and current track of the list are also written to the activity's private
	 * preferences.
	 */
	private void saveListPosition()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null ? 0 : v.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Means only that the service holds this list, not that audio is playing. The receivers and
	 * controls use it to decide whether the service's broadcasts and actions concern this screen.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null
				&& playlist != null && playlist.isSameList(audioService.getPlaylist()));
	}

	/**
	 * Stops the ticker even before the current-time view has been found. The view is left
	 * visible after the ticker stops.
	 */
	void stopTicker()
	{
		if (progressUpdater != null)
		{
			progressUpdater.stop();
		}
		if (timeCurrent != null)
		{
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE counts as no phone.
	 */
	private boolean isPhoneNetwork()
	{
		TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return (phoneManager == null || phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Null or empty messages show nothing.
	 */
	private void showToast(String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type)
	{
		String typeLabel = null;

		switch (type)
		{
			case RingtoneManager.TYPE_ALARM:
				{
					typeLabel = getString(R.string.alarm_sound);
				}
				break;

			case RingtoneManager.TYPE_RINGTONE:
				{
					typeLabel = getString(R.string.ringtone);
				}
				break;

			case RingtoneManager.TYPE_NOTIFICATION:
				{
					typeLabel = getString(R.string.notification_sound);
				}
				break;

			default:
				{
					throw new IllegalArgumentException("Invalid type: " + type);
				}
		}

		return typeLabel;
	}

	/**
	 * Prefers the service's now-playing text plus the current item's URI when the item shows it.
	 * Without a track in the service, it describes the activity's current item. If both give
	 * nothing, the app title is shared. Example: service text "Song" and an item that shows its
	 * URI give listening_to with "Song", then a space and the URI.
	 */
	private Intent buildShareIntent()
	{
		String shareText = "";

		if (audioService != null && audioService.hasTrack())
		{
			String trackTitle = audioService.getNowPlayingText();

			// The no-track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track)))
			{
				shareText = getString(R.string.listening_to, trackTitle);
			}

			AudioItem tsi = audioService.getCurrentItem();
			if (tsi != null && tsi.showsUri())
			{

				if (shareText.length() > 0)
				{
					shareText += " ";
				}

				shareText += tsi.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			shareText = describeTrack(playlist.getCurrentItem());
		}

		if (shareText.length() == 0)
		{
			// No track info -- just share app info
			shareText = getString(R.string.listening_to,
					ActionBarHelper.getTitle(this, themeId));
		}

		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

		return shareIntent;
	}

	private void setTimeTotal(String str)
	{
		if (timeTotal == null)
		{
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null)
		{
			timeTotal.setText(str);
		}
	}

	/**
	 * The view is found once and cached; nothing happens if the layout has no such view.
	 */
	final void setTimeCurrent(String str)
	{
		if (timeCurrent == null)
		{
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null)
		{
			timeCurrent.setText(str);
		}
	}

	final void expandPlaylist()
	{
		// Send intent to playlist manager service to expand the playlist on
		// a background thread.
		Intent listIntent = new Intent(
				"com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio140671_PlaylistManager.class);

		// Create the playlist to be expanded.
		Playlist playlist = new PlaylistBuilder(this)
				.setPath("Audio140671/playlist_601919_608504_140671")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwnerClassName(getClass().getName())
				.build();

		// The list is put into the manager's static current playlist before the intent goes out,
		// because the intent carries only resource ids and the file name. SAVE_AFTER_EXPANDING
		// makes the manager write the result to the same JSON file that loadPlaylist reads.
		if(playlist != null)
		{
			Audio140671_PlaylistManager.setCurrentPlaylist(playlist);
			listIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio140671_track_files);
			listIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio140671_track_titles);
			listIntent.putExtra(
					"com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio140671_track_descriptions);
			listIntent.putExtra(
					"com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio140671_track_types);
			listIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
					"Audio140671_playlist.json");
			listIntent.putExtra(
					"com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(listIntent);
			showProgressIndicator();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When no list could be built, the list view is bound again to whatever list the
			// activity already has.
			restoreListState(getListView());
		}
	}

	private void showProgressIndicator()
	{
		// Without a refresh item yet, show the progress once the menu exists.
		if(refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	void resetSeekBar()
	{
		if (seekBar == null)
		{
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null)
		{
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * Also clears a pending request, so a spinner asked for before the menu existed is not shown
	 * later.
	 */
	final void hideProgressIndicator()
	{
		if(refreshItem != null)
		{
			refreshItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Updates the playback controls to match the audio service's state.
	 */
	final void updatePlaybackUi()
	{
		// Found again on every call, unlike the lazy lookups elsewhere, because onStop drops the
		// reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isPlayingPlaylist())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// The bar's maximum is the service's duration, so positions from the service
					// map straight onto it.
					seekBar.setMax(audioService.getDuration());
					// The title is set here only when no title view is cached, for example after
					// playTrackAt has cleared it.
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int pos = audioService.getPosition();
					// A position or duration of -1 from the service is shown as 0:00.
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setTimeCurrent(TimeFormat.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTimeTotal(TimeFormat.format(duration));
					}
					else
					{
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying())
					{
						// Show updated playback position while we are playing.
						seekBar.postDelayed(seekUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call, whether or not a track is loaded.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener23(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The list is handed over through the manager's static current playlist, set before the
	 * service is started; the file name matches the one loadPlaylist reads.
	 */
	final void savePlaylist()
	{
		Intent listIntent = new Intent(
				"com.CYNEREN.SABAH.Audio140671.PlaylistManager.action.SAVE",
				null,
				this,
				Audio140671_PlaylistManager.class);
		listIntent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME",
				"Audio140671_playlist.json");
		Audio140671_PlaylistManager.setCurrentPlaylist(playlist);
		startService(listIntent);
	}

	void startTicker()
	{
		if (progressUpdater != null)
		{
			progressUpdater.start();
		}
	}

	void updateModeIndicators()
	{
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultData)
	{
		super.onActivityResult(requestCode, resultCode, resultData);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View src)
	{
		if (src != null)
		{
			switch (src.getId())
			{
				// Play first hands the activity's list to the service, then asks it to play the
				// list's current index, or index 0 when there is no list.
				case R.id.play:
					{
						if(audioService != null)
						{
							audioService.setPlaylist(playlist);
							audioService.refresh();

							Intent intent = new Intent(audioService.getPlayAction(), null, this,
									audioService.getClass());
							intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX",
									playlist != null ? playlist.getCurrentIndex() : 0);
							intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
							startService(intent);
						}
					}
					break;

				case R.id.pause:
					{
						if(audioService != null)
						{
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;

				case R.id.stop:
					{
						if(audioService != null)
						{
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;

				// When the service holds this list, it changes track. Otherwise only the
				// activity's list cursor moves and the rows are redrawn, without playback.
				case R.id.prev:
					{
						if(isPlayingPlaylist())
						{
							startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
						}
						else if(playlist != null)
						{
							playlist.previous();
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if(adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.next:
					{
						if(isPlayingPlaylist())
						{
							startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
						}
						else if(playlist != null)
						{
							// AdvanceReason.MANUAL is passed to advance, the same as a user's
							// choice of the next track.
							playlist.advance(AdvanceReason.MANUAL);

							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if(adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
					}
					break;

				case R.id.indicator_shuffle_box:
					{
						// Toggles from the stored mode: SEQUENTIAL turns shuffle on, and any other
						// order turns it off.
						PlayOrder mode = getShuffleMode();
						if (mode == PlayOrder.SEQUENTIAL)
						{
							setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
						}
						else
						{
							setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
						}
					}
					break;

				case R.id.indicator_repeat_box:
					{
						// Each tap moves repeat one step around the cycle OFF, ONE_TRACK,
						// ALL_TRACKS and back to OFF.
						RepeatMode repeatMode = getRepeatMode();
						switch (repeatMode)
						{
							case OFF:
								{
									setRepeatMode(RepeatMode.ONE_TRACK,
											getString(R.string.repeating_current_song));
								}
								break;

							case ONE_TRACK:
								{
									setRepeatMode(RepeatMode.ALL_TRACKS,
											getString(R.string.repeating_all_songs));
								}
								break;

							case ALL_TRACKS:
								{
									setRepeatMode(RepeatMode.OFF,
											getString(R.string.repeat_is_off));
								}
								break;
						}
					}
					break;
			}
		}
	}

	/**
	 * Item ids hold the list position given in onCreateContextMenu, and the position plus
	 * listOffset is the playlist index; group ids select the action. The menu built in
	 * onCreateContextMenu uses groups 1 to 4 and 6, but the cache, play, pause, stop and rewind
	 * groups are handled here as well. Unknown groups and an item id of -1 go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		AudioItem tsi = null;
		int itemIndex = item.getItemId();

		if(itemIndex != -1)
		{
			itemIndex += listOffset;
			switch (item.getGroupId())
			{
				case 1:
					{
						if (ringtoneEnabled)
						{
							setRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
						}
					}
					break;

				case 2:
					{
						if(notificationEnabled)
						{
							setRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
						}
					}
					break;

				case 3:
					{
						if(alarmEnabled)
						{
							setRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
						}
					}
					break;

				case 4:
					{
						if(shareEnabled)
						{
							Intent shareIntent = null;
							if (playlist != null)
							{
								tsi = playlist.getItem(itemIndex);

								if (tsi != null)
								{
									String title = describeTrack(tsi);

									if (title.length() == 0)
									{
										title = getString(R.string.listening_to,
												ActionBarHelper.getTitle(this, themeId));
									}

									shareIntent = new Intent(android.content.Intent.ACTION_SEND);
									shareIntent.setType("text/plain");
									shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
								}
								else
								{
									Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
								}
							}
							else
							{
								Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							}

							if (shareIntent != null)
							{
								startActivity(shareIntent);
							}
						}
					}
					break;

				case 6:
					{
						if(playlist != null)
						{
							tsi = playlist.getItem(itemIndex);
							if(tsi != null)
							{
								tsi.getType().isLiveStream();
								// onPrepareDialog(3) fetches information for pendingTrack, so it
								// has to be set before showDialog.
								pendingTrack = tsi;
								showDialog(3);
							}
						}
					}
					break;

				// Groups 11 and 12 differ only in the autoplay flag. The download goes through the
				// bound cache service when there is one, otherwise through a DOWNLOAD intent to
				// AudioCacheService. Live streams and items that are not cacheable are skipped.
				case 11:
					{
						if(playlist != null)
						{
							tsi = playlist.getItem(itemIndex);

							if(tsi != null && tsi.isCacheable()
									&& !tsi.getType().isLiveStream())
							{

								if(cacheService != null)
								{
									cacheService.startDownload(tsi.getUri(), false,
											true);
								}
								else
								{
									Intent cacheIntent = new Intent(
											"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
											tsi.getUri());
									cacheIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
									startService(cacheIntent);
								}
							}
						}

					}
					break;

				case 12:
					{
						if(playlist != null)
						{
							tsi = playlist.getItem(itemIndex);

							if(tsi != null && tsi.isCacheable()
									&& !tsi.getType().isLiveStream())
							{

								if(cacheService != null)
								{
									cacheService.startDownload(tsi.getUri(), false,
											false);
								}
								else
								{
									Intent cacheIntent = new Intent(
											"com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
											tsi.getUri());
									cacheIntent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
									startService(cacheIntent);
								}
							}
						}
					}
					break;

				case 13:
					{
						if(playlist != null && cacheService != null)
						{
							tsi = playlist.getItem(itemIndex);
							if(tsi != null)
							{
								cacheService.cancelDownload(tsi.getUri());
							}
						}
					}
					break;

				case 14:
					{
						playTrackAt(itemIndex);
					}
					break;

				case 15:
					{
						playTrackAt(itemIndex);
					}
					break;

				case 16:
					{
						if (audioService != null && playlist != null)
						{
							// Pause, stop and rewind act on the service only when the chosen row
							// is the current track of this list in the service.
							boolean isSelectedIndex = ((playlist.isSameList(audioService.getPlaylist()) && playlist
									.isCurrentIndex(itemIndex)));

							if (isSelectedIndex)
							{
								audioService.refresh();
								audioService.setAutoResume(false);

								startService(new Intent(audioService.getPauseAction(), null, this, audioService
										.getClass()));
							}
						}
					}
					break;

				case 17:
					{
						if (audioService != null && playlist != null)
						{
							boolean isSelectedIndex = ((playlist.isSameList(audioService.getPlaylist()) && playlist
									.isCurrentIndex(itemIndex)));

							if (isSelectedIndex)
							{
								audioService.refresh();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getStopAction(), null, this, audioService
										.getClass()));
							}
						}
					}
					break;

				case 18:
					{
						if(audioService != null && playlist != null)
						{
							boolean isSelectedIndex = ((playlist.isSameList(audioService.getPlaylist()) && playlist
									.isCurrentIndex(itemIndex)));

							// Rewinding the current track seeks to 0 and also zeroes its cached
							// progress. For any other track only the cached progress is reset,
							// which needs a cache service. The rows are redrawn only if something
							// changed.
							boolean needRefresh = false;
							if (isSelectedIndex)
							{
								audioService.refresh();
								audioService.setAutoResume(false);
								audioService.seekTo(0);

								if(cacheService != null)
								{
									cacheService.setProgress(playlist.getItem(itemIndex).getUri(), 0);
								}

								needRefresh = true;
							}
							else if (cacheService != null)
							{
								cacheService.setProgress(playlist.getItem(itemIndex).getUri(), 0);
								needRefresh = true;
							}

							if (needRefresh)
							{
								BaseAdapter adapter = (BaseAdapter) getListAdapter();
								if (adapter != null)
								{
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;

				// Deletes the cached file through the bound cache service, or through a DELETE
				// intent when none is bound.
				case 19:
					{
						if (playlist != null)
						{
							tsi = playlist.getItem(itemIndex);

							if (tsi != null)
							{
								if (cacheService != null)
								{
									cacheService.deleteCache(tsi.getUri());

								}
								else
								{
									Intent cacheIntent = new Intent(
											"com.CYNEREN.SABAH.AudioCache.action.DELETE",
											null,
											getApplicationContext(),
											AudioCacheService.class);
									cacheIntent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI",
											tsi.getUri());

									startService(cacheIntent);

								}

							}
						}
					}
					break;

				default:
					{
						handled = super.onContextItemSelected(item);
					}
					break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub. A failed inflate hides the stub, and a
		// failed color parse keeps the layout's own title color.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if(stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if(inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView title = (TextView) inflated.findViewById(R.id.track_title);
				if(title != null)
				{
					try
					{
						title.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException exception)
					{
					}
				}
			}
		}

		// The buttons are found once here and also cached in the fields that
		// updatePlayPauseButtons uses.
		if(playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if(playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if(pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if(prevButton != null)
		{
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if(nextButton != null)
		{
			nextButton.setOnClickListener(this);
		}

		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if(shuffleIndicator != null)
		{
			shuffleIndicator.setOnClickListener(this);
		}

		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if(repeatIndicator != null)
		{
			repeatIndicator.setOnClickListener(this);
		}

		if(themeId == -1)
		{
			themeId = ActionBarHelper
					.getThemeId(this);
		}
		// Set up the action bar
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null)
		{
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140671_background_image);
		}

		View background = findViewById(R.id.background_frosting);
		if (background != null)
		{
			background.setBackgroundColor(2134061875);
		}

		// A restored info dialog or pending info fetch sets needRestore, which changes the maximum
		// age passed to loadPlaylist below.
		boolean needRestore = false;

		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastBad7Html = savedInstanceState.getString("LastBad7Html");

			pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
			needRestore = showingTrackInfo;
			if (pendingTrack != null)
			{
				needRestore = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null)
			{
				// Puts the saved title back before the service reconnects.
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;

		// A load is started, or the list is built, only when the manager is neither loading nor
		// expanding; otherwise the activity waits for the manager's broadcast.
		if (!Audio140671_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio140671_track_types, R.array.Audio140671_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				// 86400000 ms is 24 hours; 0 is passed when the info dialog or a pending fetch is
				// being restored.
				loadPlaylist((!showingTrackInfo && !needRestore) ? 86400000L : 0L);
			}
			else
			{
				// A list that is not expandable is built straight from the four resource arrays
				// and bound at once, without the manager.
				playlist = new PlaylistBuilder(this)
						.setPath("Audio140671/playlist_601919_608504_140671")
						.setTracks(this,
								R.array.Audio140671_track_files,
								R.array.Audio140671_track_titles,
								R.array.Audio140671_track_descriptions,
								R.array.Audio140671_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwnerClassName(getClass().getName())
						.build();
				restoreListState(lv);
			}
		}
		else
		{
			// On a first start the expandable flag is computed; after recreation the restored
			// value is kept.
			if(savedInstanceState == null)
			{
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio140671_track_types, R.array.Audio140671_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio140671_PlaylistManager.isExpanding(this))
			{
				// Show progress while the playlist is expanding.
				showProgressIndicator();
			}

		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentsLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentsLayout);
		ActivityUtils.setup(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each entry's item id is the raw list position, which onContextItemSelected turns back into
	 * an index by adding listOffset. Nothing is added for an invalid index. The ringtone entry
	 * needs both its flag and a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int index = info.position + listOffset;

		if(playlist != null && playlist.isValidIndex(index))
		{
			AudioItem tsi = playlist.getItem(index);
			if (tsi != null)
			{
				menu.setHeaderTitle(tsi.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneEnabled && isPhoneNetwork())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 2 shows track info and keeps its inflated view in trackInfoView for onPrepareDialog.
	 * Dialog 3 is the indeterminate progress shown while information loads; the fetch itself
	 * starts in onPrepareDialog. Id 0 is the about dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result = null;
		AlertDialog.Builder alertBuilder = null;
		ProgressDialog progressDialog = null;

		switch (id)
		{
			case 0:
				{
					result = AboutDialogFactory.createAboutDialog(this);
				}
				break;

			case 2:
				{
					LayoutInflater inflater = LayoutInflater.from(this);
					trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

					alertBuilder = new AlertDialog.Builder(this);
					alertBuilder.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new DismissDialogListener(this))
							.setOnCancelListener(new CancelDialogListener(this));
					result = alertBuilder.create();
				}
				break;

			case 3:
				{
					progressDialog = new ProgressDialog(this);
					result = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new CancelLoadListener4(this));
				}
				break;

			default:
				{
					result = super.onCreateDialog(id);
				}
				break;
		}

		return result;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Remove the share action if sharing is disabled.
		if (shouldShowShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareActionProvider != null)
				{

					// The provider keeps its own share history file; setTrackTitle renews its
					// intent after each title change.
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
					this.shareActionProvider = shareActionProvider;
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		// The default items are added after the share action, into the same menu.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set. Now that it exists, a
		// spinner requested earlier is shown.
		if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
			{
				showProgressIndicator();
			}
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// After the superclass call the info fetch is cancelled, and the service and background
		// image references are dropped. The image's drawables are cleared so the view no longer
		// holds them.
		AudioService service = audioService;

		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrack = null;

		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// With listOffset at 0 the position is the playlist index.
		int index = listOffset + position;
		if(index >= 0)
		{
			playTrackAt(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Sets the list cursor, hands the list to the service and starts it at that index. The item
	 * comes from the adapter, so restoreListState must have set one before any call. If the
	 * service is not bound yet, the same intent is used to bind; otherwise the UI updates at once.
	 */
	void playTrackAt(int itemIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(itemIndex);
		}

		AudioItem tsi = (AudioItem) getListAdapter().getItem(itemIndex);
		if (tsi != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
					.getClass());
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", itemIndex);
			startService(intent);

			// Dropping the cached title view lets updatePlaybackUi set the title from the service.
			trackTitleView = null;

			if (!serviceBound)
			{
				bindRequested = true;
				bindService(intent, playerConnection, BIND_AUTO_CREATE);
			}
			else
			{
				updatePlaybackUi();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.stop:
				{
					if (audioService != null)
					{
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					handled = true;
				}
				break;

			case R.id.refresh:
				{
					// Be sure to save the list position so that we don't return
					// at the top of the screen!
					saveListPosition();
					expandPlaylist();
					handled = true;
				}
				break;

			case R.id.share:
				{
					Intent sendIntent = buildShareIntent();
					startActivity(sendIntent);
					handled = true;
				}
				break;

			// The shuffle items leave handled false, so ActionBarHelper and the superclass still
			// see the item after the mode has been set.
			case R.id.shuffle_mode_on:
				{
					setShuffleMode(PlayOrder.SHUFFLE, null);
					handled = false;
				}
				break;

			case R.id.shuffle_mode_off:
				{
					setShuffleMode(PlayOrder.SEQUENTIAL, null);
					handled = false;
				}
				break;

			case R.id.repeat_mode_off:
				{
					// Without a playlist the repeat choices change nothing and pass on to
					// ActionBarHelper.
					if (playlist != null)
					{
						setRepeatMode(RepeatMode.OFF, null);
						handled = true;
					}
				}
				break;

			case R.id.repeat_mode_single:
				{
					if (playlist != null)
					{
						setRepeatMode(RepeatMode.ONE_TRACK, null);
						handled = true;
					}
				}
				break;

			case R.id.repeat_mode_all:
				{
					if (playlist != null)
					{
						setRepeatMode(RepeatMode.ALL_TRACKS, null);
						handled = true;
					}
				}
				break;

			case R.id.goto_current_track:
				{
					if (playlist != null)
					{
						AudioService service = audioService;
					}

					// The list scrolls to the current track only when the service is active on
					// this list; otherwise a toast says there is no current track.
					if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
						getListView().setSelection(playlist.getCurrentIndex());
						return true;
					}
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

					handled = true;
				}
				break;

		}

		if (!handled)
		{
			handled = ActionBarHelper.handleOptionsItem(this, item);

			if(!handled)
			{
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so restoreListState can return to it.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each optional section shows its heading, divider and text only when its
		// field is non-empty, and the title falls back to a fixed string. For dialog 3, the fetch
		// for pendingTrack starts: assets are opened from the app's assets, other files are read
		// by StreamInfoTask, and live streams by MetadataFetchTask.
		if (id == 2)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						textView.setText(trackInfoTitle);
					}
					else
					{
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (heading != null)
					{
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Posted so ScrollRunnable10 runs after the new text has been laid
							// out.
							sv.post(new ScrollRunnable10(this, sv));
						}
					}
				}
				else
				{
					if (heading != null)
					{
						heading.setVisibility(View.GONE);
					}
					if (line != null)
					{
						line.setVisibility(View.GONE);
					}
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			if (pendingTrack != null)
			{
				if (!pendingTrack.getType().isLiveStream())
				{
					// Not a live stream: read the track's own metadata.
					String trackUri = pendingTrack.getUri();

					if (pendingTrack.isAsset())
					{
						AudioItem tsi = pendingTrack;
						pendingTrack = tsi;
						ItemInfoCallback cb = new ItemInfoCallback(this,
								tsi);
						MetadataTask assetTask = new MetadataTask(cb);
						trackInfoTask = assetTask;

						try
						{
							String fileName = tsi.getUri();
							AssetFileDescriptor fd = null;
							String audioDir = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist's folder when it has one: folder "a"
							// and file "b.mp3" open "a/b.mp3". Otherwise they are opened from the
							// asset root.
							if (audioDir == null || "".equals(audioDir))
							{
								fd = getAssets().openFd(fileName);
							}
							else
							{
								fd = getAssets().openFd(audioDir + "/" + fileName);
							}

							assetTask.execute(fd);
						}
						catch (IOException e)
						{
							e.printStackTrace();

							// If the asset cannot be opened, the pending state is cleared and
							// ItemLoadRunnable is posted with the item.
							trackInfoTask = null;
							pendingTrack = null;
							if (handler != null)
							{
								handler.post(new ItemLoadRunnable(this, tsi));
							}
						}
					}
					else
					{
						AudioItem tsi = pendingTrack;
						pendingTrack = tsi;
						ItemInfoCallback cb = new ItemInfoCallback(this,
								tsi);
						StreamInfoTask streamTask = new StreamInfoTask(cb);
						trackInfoTask = streamTask;
						streamTask.execute(trackUri);
					}
				}
				else
				{
					if (isDifferentFromLast(pendingTrack.getUri()))
					{
						AudioItem tsi = pendingTrack;
						pendingTrack = tsi;
						ItemCallback2 cb = new ItemCallback2(this, tsi);
						MetadataFetchTask fetchTask = new MetadataFetchTask(cb);
						trackInfoTask = fetchTask;
						fetchTask.execute(pendingTrack.getUri());
					}
					else
					{
						// A live stream whose URI matches lastBad7Html gets empty metadata without
						// a fetch.
						postTrackInfo(pendingTrack, TrackMetadata.empty());
					}
				}
			}
			else
			{
				// Showing dialog 3 without a pending item posts TrackInfoErrorRunnable7.
				if (handler != null)
				{
					handler.post(new TrackInfoErrorRunnable7(this));
				}
			}
		}
	}

	boolean isDifferentFromLast(String url)
	{
		// A null URL counts as not different.
		return (url != null && !url.equals(lastBad7Html));
	}

	/**
	 * Before each showing, checks the submenu items that match the stored shuffle and repeat
	 * modes; an unknown repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				PlayOrder playlistMode = getShuffleMode();

				MenuItem modeItem = subMenu
						.findItem((playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on));
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null)
		{
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null)
			{
				int modeId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode)
				{
					case OFF:
						modeId = R.id.repeat_mode_off;
						break;

					case ONE_TRACK:
						modeId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS:
						modeId = R.id.repeat_mode_all;
						break;

					default:
						modeId = R.id.repeat_mode_off;
				}

				MenuItem modeItem = subMenu.findItem(modeId);
				if (modeItem != null)
				{
					modeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// For expandable lists, follows the manager's stored status: EXPANDED starts a fresh
		// expansion, SAVED a load with the 24-hour age, and any other status changes nothing.
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio140671_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState)
	{
		super.onRestoreInstanceState(outState);

		listState = outState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			// Applied here, after onRestoreInstanceState stored it, and then cleared so it is used
			// only once.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// Saves the list scroll state, the info dialog's text, flags and scroll offset, the
		// spinner and refresh flags, and the title, under the keys that onCreate and
		// onRestoreInstanceState read back.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrack != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}

		outState.putString("LastBad7Html", lastBad7Html);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The dialog's scroll offset is read only while its view exists; otherwise no offset is
		// written and onCreate restores 0.
		if(showingTrackInfo && trackInfoView != null)
		{
			View curView = trackInfoView.findViewById(R.id.scrollview);
			if(curView != null)
			{
				trackInfoScrollY = curView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getStreamType(this);

		// A bind happens only when none is done or pending. The same START intent also carries the
		// player type.
		if (!serviceBound && !bindRequested)
		{
			bindRequested = true;
			Intent audioIntent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this,
					AudioService.class);
			audioIntent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
			bindService(audioIntent, playerConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter iFilter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
			iFilter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
			iFilter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
			iFilter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
			iFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio140671$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, iFilter);
			}
		}

		if (ringtoneReceiver == null)
		{
			IntentFilter rFilter = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
			rFilter.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
			rFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio140671$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				registerReceiver(ringtoneReceiver, rFilter);
			}
		}

		if (playlistReceiver == null)
		{
			IntentFilter plFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_LOADED");
			plFilter.addAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			plFilter.addAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_SAVED");
			plFilter.addAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			plFilter.addAction("com.CYNEREN.SABAH.Audio140671.PlaylistManager.broadcast.ERROR");
			plFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio140671$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				registerReceiver(playlistReceiver, plFilter);
			}
		}

		// Runs after binding starts, so until the connection supplies the service it only disables
		// the seek bar.
		updatePlaybackUi();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable list is saved unless the manager is already saving or expanding.
		if(playlistExpandable)
		{
			if (!Audio140671_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylist();
			}
		}

		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// bindRequested covers a bind whose connection has not arrived yet, so that binding is
		// undone too.
		if (serviceBound || bindRequested)
		{
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so the next start finds them again, and the spinner is
		// hidden.
		trackTitleView = null;
		seekBar = null;

		hideProgressIndicator();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

}
