/*
 * Activity that lists one playlist of tracks and drives its playback through AudioService. It
 * binds to that service in onStart and unbinds in onStop, and three broadcast receivers registered
 * in the same pair of callbacks feed service state, playlist manager results and ringtone results
 * back into it. The playlist is either built straight from the Audio140754 resource arrays or,
 * when those arrays mark it expandable, loaded, expanded and saved through
 * Audio140754_PlaylistManager, which hands the result back as a static current playlist plus a
 * broadcast. Playback commands reach the service as intents carrying its own action strings, and
 * isPlayingHere decides whether service state belongs to this list. Shuffle and repeat choices
 * live in the com.CYNEREN.SABAH.AudioActivity preferences, which the mode getters read first.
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

public class Audio140754 extends SherlockListActivity
   implements View.OnClickListener
{
   private static boolean            ringtoneFeatureEnabled = true;
   private static HomeUpHelper       themeHelper            = new HomeUpHelper();

   /**
    * -1 means the theme id has not been read yet; onCreate then asks ActionBarHelper for it. It
    * later picks the action bar theme and the title used in share fallbacks.
    */
   int                               themeId                = -1;

   /**
    * The list this activity shows. isPlayingHere compares it with the service's list through
    * isSameList, and that comparison decides whether service broadcasts, seek bar updates and the
    * prev/next buttons act on playback or only on this list's cursor.
    */
   Playlist                          playlist;
   private StreamType                playerType             = StreamType.STREAM;

   private ImageButton               playButton;
   private ImageButton               pauseButton;

   private Audio140754$PlaylistManagerReceiver playlistReceiver;
   private CacheRefreshTask5         preparingTask;
   /**
    * Created on the first showToast call and then reused, so a new message replaces the text of
    * the one on screen instead of queueing another toast.
    */
   private Toast                     toast                  = null;

   /**
    * Cleared in onDestroy and possibly null at any other time, so every use checks it first. While
    * it is null, the play, pause and stop buttons do nothing.
    */
   AudioService                      audioService;
   /**
    * When this is null, the download and delete menu actions fall back to starting
    * AudioCacheService with an intent. Cancelling a download needs it and does nothing without it.
    */
   AudioCacheService                 cacheService;
   /**
    * onStop unbinds audioConnection when this or bindRequested is true, and then clears both flags
    * so the next onStart binds again.
    */
   boolean                           connectionActive       = false;
   /**
    * Set whenever bindService is called, in onStart or in playTrackAt, so onStart does not issue a
    * second bind while this or connectionActive is true.
    */
   private boolean                   bindRequested          = false;
   boolean                           serviceBound;

   /**
    * This flag and the next three decide whether onCreateContextMenu adds the ringtone,
    * notification, alarm and share entries. They are checked again when an entry is chosen.
    */
   private boolean                   ringtoneAllowed        = true;
   private boolean                   notificationAllowed    = true;
   private boolean                   alarmAllowed           = true;
   private boolean                   shareAllowed           = true;
   /**
    * When false, onCreateOptionsMenu removes the share item instead of wiring a
    * ShareActionProvider to it, and shareActionProvider stays null.
    */
   private boolean                   shareProviderEnabled   = true;
   /** The share action provider of the options menu; setTrackTitle gives it a fresh intent. */
   private ShareActionProvider       shareActionProvider;

   private Audio140754$SetRingtoneReceiver  ringtoneReceiver;
   private Audio140754$AudioServiceReceiver audioReceiver;

   /**
    * True when the resource arrays mark the playlist as expandable, which means the list comes
    * through the playlist manager. It makes onStop save the list and onRestart reload or re-expand
    * it, and it survives recreation under the PlaylistIsExpandable key.
    */
   private boolean                   playlistExpandable;
   /**
    * Inflated once by onCreateDialog for dialog 2, then filled from the trackInfo fields each time
    * onPrepareDialog runs for that dialog.
    */
   private View                      trackInfoView;

   /**
    * Restored from saved state. While it is true, onPrepareDialog fills the info dialog,
    * onSaveInstanceState records the dialog's scroll offset, and onCreate loads the playlist with
    * an age limit of 0.
    */
   boolean                           showingTrackInfo;
   /**
    * The item whose details dialog 3 is fetching. Context group 6 sets it, while postTrackMetadata
    * and a failed asset open clear it. It is saved under GettingTrackInfo so a recreated activity
    * knows a fetch was under way.
    */
   AudioItem                         pendingItem;
   /**
    * The uri that isNewHtml compares against: a live stream with this uri gets empty metadata at
    * once instead of a new fetch. volatile makes a write from any thread visible to the UI thread
    * that reads it.
    */
   volatile String                   lastBadHtml;

   /**
    * The running track info task. onDestroy cancels it with cancel(true), and postTrackMetadata or
    * a failed asset open sets it back to null.
    */
   InfoTask                          currentTask;

   /**
    * Text shown in the track info dialog. onPrepareDialog hides the heading, line and text of any
    * field that is null or empty, and each field goes into and comes back from the saved instance
    * state. trackInfoScrollY is the dialog's scroll offset, captured in onSaveInstanceState.
    */
   int                               trackInfoScrollY;
   String                            trackInfoTitle;
   String                            trackInfoAlbum;
   String                            trackInfoArtist;
   String                            trackInfoYear;
   String                            trackInfoShoutcast;
   String                            trackInfoDescription;
   /**
    * The last text passed to setTrackTitle. It is saved and re-applied on recreation, and the
    * receivers compare it with the no_track string before blanking the title.
    */
   String                            statusText;

   boolean                           blinkVisible           = false;
   /**
    * Looked up again by each updateSeekBar call and set to null in onStop, so the receivers
    * null-check it before moving it.
    */
   SeekBar                           seekBar;
   /**
    * Created with no arguments on the thread that builds the activity, so runnables posted to it
    * run on that thread's looper, which is the main thread for an Android activity.
    */
   private final Handler             uiHandler              = new Handler();
   /**
    * Null until setTrackTitle first looks the view up. playTrackAt and onStop reset it, and
    * updateSeekBar copies the service's now-playing text into the title only while it is null, so
    * starting a track refreshes the title once.
    */
   private TextView                  trackTitleView;
   private ImageView                 backgroundImage;
   TextView                          timeCurrentView;
   private TextView                  timeTotalView;
   /**
    * AudioServiceReceiver starts this ticker on Paused and stops it on Preparing, Playing and
    * Stopped. PlaylistManagerReceiver restarts it when a loaded list is paused here.
    */
   ProgressTicker                    progressTicker         = new ProgressTicker(new Audio140754BlinkRunnable(this));
   /**
    * updateSeekBar posts this on the seek bar with a 1000 ms delay whenever the service is playing
    * this list.
    */
   Runnable                          seekUpdater            = new Audio140754ProgressUpdater(this);

   /**
    * When true, the next updateListAdapter call that finds both playlists starts track 0 if the
    * service is idle or active on another list, then clears the flag. onCreate resets it to false.
    */
   boolean                           needsSync;
   private boolean                   retainingConfig;
   /**
    * List scroll state from onSaveInstanceState. onRestoreInstanceState reads it back, and
    * onResume applies it once and then nulls it.
    */
   private Parcelable                listState;
   /**
    * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
    * saved across recreation.
    */
   private boolean                   refreshNeeded;
   private MenuItem                  refreshMenuItem;
   /**
    * A pending request to show the refresh spinner. It is recorded when showRefreshProgress runs
    * before the menu item exists, and onCreateOptionsMenu honours it.
    */
   private boolean                   showRefreshSpinner;
   /**
    * Added to list positions to turn them into playlist indices in the click and context menu
    * handlers.
    */
   private int                       listOffset;
   private int                       lastRotation           = -1;
   /**
    * Passed to bindService in onStart and playTrackAt, and to unbindService in onStop.
    */
   private ServiceConnection         audioConnection        = new Audio140754PlaybackConnection(this);
   private ServiceConnection         cacheConnection        = new Audio140754CacheConnection(this);
   MetadataFetchTask                 metadataTask;

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view)
   {
      if (view != null)
         switch (view.getId())
         {
         case R.id.play:
            if (audioService != null)
            {
               // The service gets this activity's playlist before the play intent, so play applies
               // to the list on screen. The track index is the list's current index, or 0 when
               // there is no list.
               audioService.setPlaylist(playlist);
               audioService.refresh();

               Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
                  .getClass());

               intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex()
                  : 0);

               intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
               startService(intent);
            }

            break;

         case R.id.pause:
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
                  .getClass());

               startService(intent);
            }

            break;

         case R.id.stop:
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                  .getClass());

               startService(intent);
            }

            break;

         case R.id.prev:
            // When the service is playing this list, the previous command goes to the service.
            // Otherwise only the local cursor moves and the adapter redraws, without starting
            // playback.
            if (isPlayingHere())
            {
               Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService
                  .getClass());

               startService(intent);
            }
            else
            {
               if (playlist != null)
               {
                  playlist.previous();

                  BaseAdapter adapter = (BaseAdapter)getListAdapter();

                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
               }
            }

            break;

         case R.id.next:
            // Same split as the previous button, with advance(MANUAL) moving the local cursor.
            if (isPlayingHere())
            {
               Intent intent = new Intent(audioService.getNextAction(), null, this, audioService
                  .getClass());

               startService(intent);
            }
            else
            {
               if (playlist != null)
               {
                  playlist.advance(AdvanceReason.MANUAL);

                  BaseAdapter adapter = (BaseAdapter)getListAdapter();

                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();
               }
            }

            break;

         case R.id.indicator_shuffle_box:
            // Toggles between the two orders based on the stored mode, then toasts the new state.
            final PlayOrder pmode = getShuffleMode();

            if (pmode == PlayOrder.SEQUENTIAL)
            {
               setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }

            break;

         case R.id.indicator_repeat_box:
            final RepeatMode rmode = getRepeatMode();

            // Each tap cycles repeat through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
            switch (rmode)
            {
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

            break;
         }
   }

   /**
    * Item ids hold the list position that onCreateContextMenu gave them, and group ids pick the
    * action, so idx = listOffset + id. For example, position 4 with offset 0 acts on playlist item
    * 4. An id of -1 or an unknown group goes to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      int id = item.getItemId();
      boolean consumed = true;

      if (id != -1)
      {
         int idx = listOffset + id;

         switch (item.getGroupId())
         {
         // Group 6 records the item and shows dialog 3, whose onPrepareDialog starts the details
         // fetch.
         case 6:
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(idx);

               if (audioItem != null)
               {
                  audioItem.getType().isLiveStream();
                  pendingItem = audioItem;
                  showDialog(3);
               }
            }

            break;

         case 1:
            if (ringtoneAllowed)
               setRingtone(idx, RingtoneManager.TYPE_RINGTONE);

            break;

         case 2:
            if (notificationAllowed)
               setRingtone(idx, RingtoneManager.TYPE_NOTIFICATION);

            break;

         case 3:
            if (alarmAllowed)
               setRingtone(idx, RingtoneManager.TYPE_ALARM);

            break;

         case 4:
            if (shareAllowed)
            {
               Intent intent = null;

               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(idx);

                  if (audioItem != null)
                  {
                     String text = buildNowPlayingText(audioItem);
                     // When the item has no title and no uri, the share text becomes listening_to
                     // with the activity title.
                     String path = (text.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;

                     intent = new Intent(Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(Intent.EXTRA_TEXT, path);
                  }
                  else
                     Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
               }
               else
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                     .show();

               if (intent != null)
                  startActivity(intent);
            }

            break;

         // Groups 11 and 12 download a cacheable item that is not a live stream; 11 asks for
         // autoplay and 12 does not. Without a bound cache service, the request goes to
         // AudioCacheService as a DOWNLOAD intent carrying the same uri and flag.
         case 11:
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(idx);

               if ((audioItem != null) && audioItem.isCacheable())
               {
                  if (!audioItem.getType().isLiveStream())
                  {
                     if (cacheService != null)
                        cacheService.startDownload(audioItem.getUri(), false, true);
                     else
                     {
                        Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this
                           .getApplicationContext(), AudioCacheService.class);

                        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
            }

            break;

         case 12:
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(idx);

               if ((audioItem != null) && audioItem.isCacheable())
               {
                  if (!audioItem.getType().isLiveStream())
                  {
                     if (cacheService != null)
                        cacheService.startDownload(audioItem.getUri(), false, false);
                     else
                     {
                        Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD", null, this
                           .getApplicationContext(), AudioCacheService.class);

                        intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.CYNEREN.SABAH.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
            }

            break;

         case 13:
            // Cancelling needs a bound cache service; without one this group does nothing.
            if ((playlist != null) && (cacheService != null))
            {
               AudioItem audioItem = playlist.getItem(idx);

               if (audioItem != null)
                  cacheService.cancelDownload(audioItem.getUri());
            }

            break;

         case 19:
            if (playlist != null)
            {
               AudioItem audioItem = playlist.getItem(idx);

               if (audioItem != null)
               {
                  // Delete goes to the bound service directly, or as a DELETE intent when there is
                  // none.
                  if (cacheService != null)
                     cacheService.deleteCache(audioItem.getUri());
                  else
                  {
                     Intent intent = new Intent("com.CYNEREN.SABAH.AudioCache.action.DELETE", null, this
                        .getApplicationContext(), AudioCacheService.class);

                     intent.putExtra("com.CYNEREN.SABAH.extra.FROM_URI", audioItem.getUri());
                     startService(intent);
                  }
               }
            }

            break;

         case 14:
            playTrackAt(idx);
            break;

         case 15:
            playTrackAt(idx);
            break;

         case 16:
            // Pause and stop, in groups 16 and 17, act only when idx is the current index of this
            // list and the service is playing this same list. Auto-resume is switched off before
            // the intent is sent.
            if (audioService != null)
            {
               boolean isThis = false;

               if (playlist != null)
               {
                  isThis = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);
               }

               if (isThis)
               {
                  audioService.refresh();
                  audioService.setAutoResume(false);

                  Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService
                     .getClass());

                  startService(intent);
               }
            }

            break;

         case 17:
            if (audioService != null)
            {
               boolean isThis = false;

               if (playlist != null)
               {
                  isThis = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);
               }

               if (isThis)
               {
                  audioService.refresh();
                  audioService.setAutoResume(false);

                  Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
                     .getClass());

                  startService(intent);
               }
            }

            break;

         case 18:
            // Group 18 restarts a track from zero. For the service's current track it seeks to 0,
            // and also resets the stored progress when a cache service exists. For any other track
            // it only resets the stored progress, which needs a cache service. The adapter redraws
            // only when something changed.
            if (audioService != null)
            {
               boolean changed = false;

               if (playlist != null)
               {
                  boolean isThis = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(idx);

                  if (isThis)
                  {
                     audioService.refresh();
                     audioService.setAutoResume(false);
                     audioService.seekTo(0);

                     if (cacheService != null)
                     {
                        cacheService.setProgress(playlist.getItem(idx).getKey(), 0);
                     }

                     changed = true;
                  }
                  else
                  {
                     if (cacheService != null)
                     {
                        cacheService.setProgress(playlist.getItem(idx).getKey(), 0);
                        changed = true;
                     }
                  }
               }

               if (changed)
               {
                  final BaseAdapter adapter = (BaseAdapter)getListAdapter();

                  if (adapter != null)
                     adapter.notifyDataSetChanged();
               }
            }

            break;

         default:
            consumed = super.onContextItemSelected(item);
            break;
         }
      }
      else
         consumed = super.onContextItemSelected(item);

      return consumed;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

      if (stub != null)
      {
         stub.setLayoutResource(R.layout.music_controls);
         // -1 is View.NO_ID, so the inflated controls keep the id from their own layout instead of
         // taking the stub's id.
         stub.setInflatedId(-1);

         final View inflated = stub.inflate();

         if (inflated == null)
            stub.setVisibility(View.GONE);
         else
         {
            final TextView title = (TextView)inflated.findViewById(R.id.track_title);

            if (title != null)
            {
               try
               {
                  // A rejected colour string leaves the title in its default colour.
                  title.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (final IllegalArgumentException ex)
               {
               }
            }
         }
      }

      if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);

      if (playButton != null)
         playButton.setOnClickListener(this);

      if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);

      if (pauseButton != null)
         pauseButton.setOnClickListener(this);

      final ImageButton prev = (ImageButton)findViewById(R.id.prev);

      if (prev != null)
         prev.setOnClickListener(this);

      final ImageButton next = (ImageButton)findViewById(R.id.next);

      if (next != null)
         next.setOnClickListener(this);

      final View sbox = findViewById(R.id.indicator_shuffle_box);

      if (sbox != null)
         sbox.setOnClickListener(this);

      final View rbox = findViewById(R.id.indicator_repeat_box);

      if (rbox != null)
         rbox.setOnClickListener(this);

      if (themeId == -1)
         themeId = ActionBarHelper.getThemeId(this);

      final ActionBar actionBar = getSupportActionBar();

      if (actionBar != null)
      {
         ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }

      final ListView listView = getListView();
      registerForContextMenu(listView);
      backgroundImage = (ImageView)findViewById(R.id.background_image);

      if (backgroundImage != null)
         ImageLoader.load(backgroundImage, getResources(), R.drawable.audio140754_background_image);

      final View bckgndFrosting = findViewById(R.id.background_frosting);

      if (bckgndFrosting != null)
         bckgndFrosting.setBackgroundColor(0x7F333333);

      boolean getTrackInfo = false;

      // Restores the info dialog state. A saved pendingItem means a fetch was running, which sets
      // getTrackInfo.
      if (savedInstanceState != null)
      {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastBadHtml = savedInstanceState.getString("LastBad7Html");
         final String x = "got mLastBad7Html: " + lastBadHtml;
         pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

         if (pendingItem != null)
            getTrackInfo = true;

         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         statusText = savedInstanceState.getString("StatusText");

         // Re-applies the last title that was shown before recreation.
         if (statusText != null)
            setTrackTitle(statusText);

         showRefreshSpinner = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
         playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      needsSync = false;

      // When the playlist manager is idle, an expandable list is loaded through it and arrives
      // later by broadcast, while a fixed list is built here at once from the resource arrays and
      // shown. When the manager is busy, nothing new is started: the result arrives through the
      // receiver and only the spinner is restored.
      if (!Audio140754_PlaylistManager.isLoadingOrExpanding(this))
      {
         playlistExpandable = Playlist.isExpandable(this, R.array.Audio140754_track_types, R.array.Audio140754_track_files);

         if (playlistExpandable)
         {
            refreshNeeded = true;

            // Age limit for the saved list: 86,400,000 ms is 24 × 60 × 60 × 1000, one day. The
            // limit is 0 when the info dialog was showing or a fetch was pending.
            final long maxAge = ((showingTrackInfo) || (getTrackInfo)) ? 0L : 86400000L;
            loadPlaylist(maxAge);
         }
         else
         {
            playlist = new PlaylistBuilder(this).setPath("Audio140754/playlist_601919_608504_140754")
               .setTracks(this, R.array.Audio140754_track_files, R.array.Audio140754_track_titles, R.array.Audio140754_track_descriptions, R.array.Audio140754_track_types)
               .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
               .setOwnerClassName(getClass().getName()).build();
            updateListAdapter(listView);
         }
      }
      else
      {
         // Only a fresh start recomputes the flags; a recreated activity keeps the saved ones.
         if (savedInstanceState == null)
            refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Audio140754_track_types, R.array.Audio140754_track_files);

         if (Audio140754_PlaylistManager.isExpanding(this))
            showRefreshProgress();
      }

      // Makes the hardware volume keys adjust the music stream while this activity is in front.
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
      ActivityUtils.setup(this);

      final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
         .getDefaultDisplay();

      if (display != null)
         lastRotation = display.getRotation();
   }

   /**
    * Each entry's item id is the list position, and its group id is the action later handled in
    * onContextItemSelected. Entries appear only for a valid index; the info entry also needs the
    * item to exist, and the ringtone entry needs a device with telephony.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view,
      ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, view, menuInfo);

      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
      int idx = info.position + listOffset;

      if ((playlist != null) && (playlist.isValidIndex(idx)))
      {
         AudioItem audioItem = playlist.getItem(idx);

         if (audioItem != null)
         {
            menu.setHeaderTitle(audioItem.getTitle());

            menu.add(6, info.position, Menu.NONE,
               R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneAllowed && hasTelephony())
         {
            menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
         }

         if (notificationAllowed)
            menu.add(2, info.position, Menu.NONE,
               R.string.audio_context_menu_notification_sound);

         if (alarmAllowed)
            menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);

         if (shareAllowed)
            menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
      }
   }

   /**
    * Dialog ids: 2 is the track info dialog, 3 is an indeterminate progress dialog shown while
    * details are fetched and cancellable through its listener, and 0 is the about dialog. Other
    * ids go to the superclass.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;

      switch (id)
      {
      case 2:
         trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

         dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView).setPositiveButton(android.R.string.ok,
               new Audio140754ClickDismissListener(this)).setOnCancelListener(new Audio140754CancelDismissListener(this)).create();
         break;

      case 3:
         ProgressDialog pDialog = new ProgressDialog(this);
         pDialog.setMessage(getString(R.string.getting_track_info));
         pDialog.setIndeterminate(true);
         pDialog.setOnCancelListener(new Audio140754CancelTaskListener(this));
         dialog = pDialog;
         break;

      case 0:
         dialog = AboutDialogFactory.createAboutDialog(this);
         break;

      default:
         dialog = super.onCreateDialog(id);
         break;
      }

      return dialog;
   }

   /**
    * The share provider gets an intent built now and is kept so setTrackTitle can replace that
    * intent when the track changes. The refresh item survives only when refreshNeeded is set, and
    * a spinner requested earlier is shown once the item exists.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);

      if (shareProviderEnabled)
      {
         final MenuItem shareItem = menu.findItem(R.id.share);

         if (shareItem != null)
         {
            final ShareActionProvider shareProvider = (ShareActionProvider)shareItem
               .getActionProvider();

            if (shareProvider != null)
            {
               shareProvider.setShareHistoryFileName("share_history.xml");

               Intent shareIntent = buildShareIntent();
               shareProvider.setShareIntent(shareIntent);
               shareActionProvider = shareProvider;
            }
         }
      }
      else
      {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);

      if (refreshNeeded)
      {
         refreshMenuItem = menu.findItem(R.id.refresh);

         if (showRefreshSpinner)
            showRefreshProgress();
      }
      else
      {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels the info task and drops the service and item references. The background image's
    * drawables are cleared before the view reference is released.
    */
   @Override
   protected void onDestroy()
   {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();

      AudioService service = audioService;

      if (currentTask != null)
      {
         currentTask.cancel(true);
         currentTask = null;
      }

      pendingItem = null;
      audioService = null;

      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }

   @Override
   protected void onListItemClick(ListView list, View view, int position,
      long id)
   {
      // Negative indices are ignored; the superclass is called either way.
      int idx = listOffset + position;

      if (idx >= 0)
      {
         playTrackAt(idx);
      }

      super.onListItemClick(list, view, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean consumed = false;

      switch (item.getItemId())
      {
      case R.id.stop:
         if (audioService != null)
         {
            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService
               .getClass());

            startService(intent);
         }

         consumed = true;
         break;

      case R.id.refresh:
         // The list scroll position is saved before expansion replaces the playlist.
         savePlaybackPosition();
         expandPlaylist();
         consumed = true;
         break;

      case R.id.share:
         Intent intent = buildShareIntent();
         startActivity(intent);
         consumed = true;
         break;

      case R.id.shuffle_mode_on:
         setShuffleMode(PlayOrder.SHUFFLE, null);
         break;

      case R.id.shuffle_mode_off:
         setShuffleMode(PlayOrder.SEQUENTIAL, null);
         break;

      case R.id.repeat_mode_off:
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.OFF, null);
            consumed = true;
         }

         break;

      case R.id.repeat_mode_single:
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            consumed = true;
         }

         break;

      case R.id.repeat_mode_all:
         if (playlist != null)
         {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            consumed = true;
         }

         break;

      // Jumps the list to the current track only when the service is active on this same list;
      // otherwise a toast says there is no current track.
      case R.id.goto_current_track:
         if (playlist != null)
         {
            AudioService service = audioService;
         }

         if (audioService != null && audioService.isActive() && playlist != null && playlist.isSameList(audioService.getPlaylist())) {
             getListView().setSelection(playlist.getCurrentIndex());
             return true;
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

         consumed = true;
         break;
      }

      // Returns true when the item was handled here or by ActionBarHelper; otherwise the
      // superclass decides.
      return (consumed || ActionBarHelper.handleOptionsItem(this, item)) ? true : super
         .onOptionsItemSelected(item);
   }

   /**
    * Saves the list scroll, player state and current index each time the activity leaves the
    * foreground.
    */
   @Override
   protected void onPause()
   {
      LifecycleHelper.onPause(this);
      super.onPause();
      savePlaybackPosition();
      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);

      switch (id)
      {
      // Dialog 2 is filled only while showingTrackInfo is set. Artist, album, year, stream status
      // and description each show their heading, line and text when non-empty, and hide all three
      // when null or empty.
      case 2:
         if (showingTrackInfo && (trackInfoView != null))
         {
            TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);

            if (titleView != null)
            {
               // An empty or null title falls back to the track_has_no_title text.
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                  titleView.setText(trackInfoTitle);
               else
                  titleView.setText(getString(R.string.track_has_no_title));
            }

            View labelView = trackInfoView.findViewById(R.id.artist_heading);

            View otherView = trackInfoView.findViewById(R.id.artist_line);
            titleView = (TextView)trackInfoView.findViewById(R.id.artist_text);

            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
            {
               if (labelView != null)
                  labelView.setVisibility(View.VISIBLE);

               if (otherView != null)
                  otherView.setVisibility(View.VISIBLE);

               if (titleView != null)
               {
                  titleView.setText(trackInfoArtist);
                  titleView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (labelView != null)
                  labelView.setVisibility(View.GONE);

               if (otherView != null)
                  otherView.setVisibility(View.GONE);

               if (titleView != null)
                  titleView.setVisibility(View.GONE);
            }

            labelView = trackInfoView.findViewById(R.id.album_heading);
            otherView = trackInfoView.findViewById(R.id.album_line);
            titleView = (TextView)trackInfoView.findViewById(R.id.album_text);

            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
            {
               if (labelView != null)
                  labelView.setVisibility(View.VISIBLE);

               if (otherView != null)
                  otherView.setVisibility(View.VISIBLE);

               if (titleView != null)
               {
                  titleView.setText(trackInfoAlbum);
                  titleView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (labelView != null)
                  labelView.setVisibility(View.GONE);

               if (otherView != null)
                  otherView.setVisibility(View.GONE);

               if (titleView != null)
                  titleView.setVisibility(View.GONE);
            }

            labelView = trackInfoView.findViewById(R.id.year_heading);
            otherView = trackInfoView.findViewById(R.id.year_line);
            titleView = (TextView)trackInfoView.findViewById(R.id.year_text);

            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
            {
               if (labelView != null)
                  labelView.setVisibility(View.VISIBLE);

               if (otherView != null)
                  otherView.setVisibility(View.VISIBLE);

               if (titleView != null)
               {
                  titleView.setText(trackInfoYear);
                  titleView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (labelView != null)
                  labelView.setVisibility(View.GONE);

               if (otherView != null)
                  otherView.setVisibility(View.GONE);

               if (titleView != null)
                  titleView.setVisibility(View.GONE);
            }

            labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
            otherView = trackInfoView.findViewById(R.id.shoutcast_line);
            titleView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
            {
               if (labelView != null)
                  labelView.setVisibility(View.VISIBLE);

               if (otherView != null)
                  otherView.setVisibility(View.VISIBLE);

               if (titleView != null)
               {
                  titleView.setText(trackInfoShoutcast);
                  titleView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (labelView != null)
                  labelView.setVisibility(View.GONE);

               if (otherView != null)
                  otherView.setVisibility(View.GONE);

               if (titleView != null)
                  titleView.setVisibility(View.GONE);
            }

            labelView = trackInfoView.findViewById(R.id.description_heading);
            otherView = trackInfoView.findViewById(R.id.description_line);
            titleView = (TextView)trackInfoView.findViewById(R.id.description_text);

            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
            {
               if (labelView != null)
                  labelView.setVisibility(View.VISIBLE);

               if (otherView != null)
                  otherView.setVisibility(View.VISIBLE);

               if (titleView != null)
               {
                  titleView.setText(trackInfoDescription);
                  titleView.setVisibility(View.VISIBLE);

                  final ScrollView scrollView = (ScrollView)trackInfoView
                     .findViewById(R.id.scrollview);

                  if (scrollView != null)
                  {
                     // Posting puts the scroll runnable behind the current message, so it runs
                     // after the description text has been set.
                     scrollView.post(new Audio140754ScrollRunnable(this, scrollView));
                  }
               }

            }
            else
            {
               if (labelView != null)
                  labelView.setVisibility(View.GONE);

               if (otherView != null)
                  otherView.setVisibility(View.GONE);

               if (titleView != null)
                  titleView.setVisibility(View.GONE);
            }
         }

         break;

      case 3:
         if (pendingItem != null)
         {
            AudioItem item = pendingItem;

            // Live streams fetch stream metadata unless the uri equals lastBadHtml. In that case
            // empty metadata is posted straight away and no task runs.
            if (item.getType().isLiveStream())
            {
               String itemUri = item.getUri();

               if (isNewHtml(itemUri))
               {
                  pendingItem = item;
                  Audio140754ResultListener callback = new Audio140754ResultListener(this, item);
                  MetadataFetchTask task = new MetadataFetchTask(callback);
                  currentTask = task;
                  task.execute(itemUri);
               }
               else
               {
                  final TrackMetadata emptyMetadata = TrackMetadata.empty();
                  postTrackMetadata(item, emptyMetadata);
               }
            }
            else
            {
               pendingItem = item;
               Audio140754TrackInfoCallback callback = new Audio140754TrackInfoCallback(this, item);
               boolean isAsset = item.isAsset();

               // Asset items are opened through the AssetManager, under the playlist folder when
               // one is set: folder music and uri a.mp3 open music/a.mp3. If opening fails, the
               // task and pending item are cleared and the track is shown without details.
               if (isAsset)
               {
                  MetadataTask task = new MetadataTask(callback);
                  currentTask = task;

                  try
                  {
                     String itemUri = item.getUri();
                     String aFolder = (playlist != null) ? playlist.getFolder() : null;
                     AssetFileDescriptor afd;

                     if ((aFolder != null) && (!"".equals(aFolder)))
                        afd = getAssets().openFd(aFolder + "/" + itemUri);
                     else
                        afd = getAssets().openFd(itemUri);

                     task.execute(afd);
                  }
                  catch (final IOException ex)
                  {
                     ex.printStackTrace();
                     currentTask = null;
                     pendingItem = null;

                     if (uiHandler != null)
                        uiHandler.post(new Audio140754ShowTrackRunnable(this, item));
                  }
               }
               else
               {
                  // Files that are not assets go to a StreamInfoTask by uri.
                  String itemUri = item.getUri();
                  StreamInfoTask task = new StreamInfoTask(callback);
                  currentTask = task;
                  task.execute(itemUri);
               }
            }
         }
         else
         {
            // When dialog 3 has no pending item, the error runnable is posted instead.
            if (uiHandler != null)
               uiHandler.post(new Audio140754ShowTrackErrorRunnable(this));
         }

         break;
      }
   }

   /**
    * Checks the submenu entries that match the stored modes each time the menu is shown. An
    * unexpected repeat mode checks the off entry.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

      if (shuffleItem != null)
      {
         final SubMenu shuffleMenu = shuffleItem.getSubMenu();

         if (shuffleMenu != null)
         {
            final PlayOrder pmode = getShuffleMode();
            final int itemId = (pmode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
               : R.id.shuffle_mode_on;
            final MenuItem subItem = shuffleMenu.findItem(itemId);

            if (subItem != null)
               subItem.setChecked(true);
         }
      }

      final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

      if (repeatItem != null)
      {
         final SubMenu repeatMenu = repeatItem.getSubMenu();

         if (repeatMenu != null)
         {
            final RepeatMode rmode = getRepeatMode();
            final int itemId;

            switch (rmode)
            {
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
            }

            final MenuItem subItem = repeatMenu.findItem(itemId);

            if (subItem != null)
               subItem.setChecked(true);
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * For an expandable list, an EXPANDED status starts a new expansion and SAVED reloads with a
    * one-day age limit. Other statuses leave the list as it is.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();

      if (playlistExpandable)
      {
         LifecycleHelper.onRestart();

         final PlaylistStatus status = Audio140754_PlaylistManager.readStatus(this);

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
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume()
   {
      super.onResume();

      // Applies the restored list scroll once, after the list has been rebuilt.
      if (listState != null)
      {
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }

      LifecycleHelper.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance()
   {
      // Only flags that a configuration change is under way; onPause clears it.
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);

      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (pendingItem != null)
         outState.putParcelable("GettingTrackInfo", pendingItem);

      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      // The dialog's scroll offset is captured only while the info dialog is showing; otherwise
      // TrackInfoScrollY is not written.
      if (showingTrackInfo && (trackInfoView != null))
      {
         final View scroll = trackInfoView.findViewById(R.id.scrollview);

         if (scroll != null)
         {
            trackInfoScrollY = scroll.getScrollY();
            outState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }

      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString("TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady", showRefreshSpinner);
      outState.putBoolean("NeedRefreshAction", refreshNeeded);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
   }

   @Override
   protected void onStart()
   {
      super.onStart();
      LifecycleHelper.onStart(this);

      final ActionBar actionBar = getSupportActionBar();
      ActionBarHelper.updateTheme(actionBar, themeId);

      playerType = PodcastPreferences.getStreamType(this);

      // Binds only when there is neither a live connection nor a pending bind, so repeated starts
      // do not stack binds.
      if (!connectionActive && !bindRequested)
      {
         bindRequested = true;

         Intent intent = new Intent("com.CYNEREN.SABAH.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);

         bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }

      // Each receiver is registered only when null. onStop unregisters and nulls it, so each start
      // registers it once.
      if (audioReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
         filter.addAction("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
         filter.addAction("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED");
         filter.addAction("com.CYNEREN.SABAH.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);

         audioReceiver = new Audio140754$AudioServiceReceiver(this);

         if (audioReceiver != null)
            registerReceiver(audioReceiver, filter);
      }

      if (ringtoneReceiver == null)
      {
         IntentFilter filter2 = new IntentFilter("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_SET");
         filter2.addAction("com.CYNEREN.SABAH.SetRingtoneService.ERROR");
         filter2.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio140754$SetRingtoneReceiver(this);

         if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, filter2);
      }

      if (playlistReceiver == null)
      {
         IntentFilter playlistFilter = new IntentFilter("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistFilter.addAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistFilter.addAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistFilter.addAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistFilter.addAction("com.CYNEREN.SABAH.Audio140754.PlaylistManager.broadcast.ERROR");
         playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

         playlistReceiver = new Audio140754$PlaylistManagerReceiver(this);

         if (playlistReceiver != null)
            registerReceiver(playlistReceiver, playlistFilter);
      }

      // Brings the seek bar and buttons in line with the service now, because the receivers were
      // unregistered while the activity was stopped.
      updateSeekBar();
   }

   @Override
   protected void onStop()
   {
      super.onStop();

      if (playlistExpandable)
      {
         // An expandable list is saved on stop unless the manager is already saving or expanding.
         if (!Audio140754_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
      }

      if (preparingTask != null)
      {
         preparingTask.cancel(true);
         preparingTask = null;
      }

      if (connectionActive || bindRequested)
      {
         unbindService(audioConnection);
         connectionActive = false;
         bindRequested = false;
      }

      if (audioReceiver != null)
      {
         unregisterReceiver(audioReceiver);
         audioReceiver = null;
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

      // Dropping the cached views makes the next setTrackTitle and updateSeekBar calls find them
      // again.
      trackTitleView = null;
      seekBar = null;
      hideRefreshProgress();
      LifecycleHelper.onStop(this);
   }

   @Override
   protected void onUserLeaveHint()
   {
      AudioService service = audioService;
   }

   /**
    * Title "T" with artist "A" and year "Y" gives "T (A, Y)". With no title the uri is used. A
    * non-empty result is wrapped in the listening_to string; otherwise an empty string is returned.
    */
   private String buildNowPlayingText(AudioItem item)
   {
      String text = "";

      if (item != null)
      {
         String title = item.getTitle();

         if ((title != null) && (title.length() > 0))
         {
            text = title;

            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();
            boolean hasArtist = (artist != null) && (artist.length() > 0);
            boolean hasAlbum = (album != null) && (album.length() > 0);
            boolean hasYear = (year != null) && (year.length() > 0);

            // Album B alone gives T (B), album B with year Y and no artist gives T (B, Y), and
            // with no extras the text stays T.
            if (hasArtist || hasAlbum || hasYear)
            {
               text = title + " (";

               if (hasArtist)
               {
                  text = text + artist;

                  if (hasAlbum)
                  {
                     text = text + ", " + album;
                  }

                  if (hasYear)
                  {
                     text = text + ", " + year;
                  }
               }
               else if (hasAlbum)
               {
                  text = text + album;

                  if (hasYear)
                  {
                     text = text + ", " + year;
                  }
               }
               else if (hasYear)
               {
                  text = text + year;
               }

               text = text + ")";
            }

            // With showsUri, the uri follows the title part after one space.
            if (item.showsUri())
            {
               if (text.length() > 0)
                  text = text + " ";

               text = text + item.getUri();
            }
         }
         else
         {
            String uri = item.getUri();

            if ((uri != null) && (uri.length() > 0))
               text = item.getUri();
         }
      }

      return (text.length() == 0) ? "" : getString(R.string.listening_to, text);
   }

   /**
    * Maps a RingtoneManager type to its display name for messages; any other type throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int ringtoneType)
   {
      String typeName;

      switch (ringtoneType)
      {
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
    * Prefers the service's now-playing text unless it equals the no_track string, and appends the
    * current item's uri when that item shows uris. With no service track, it uses this list's
    * current item through buildNowPlayingText. If both give nothing, the text is listening_to with
    * the activity title.
    */
   private Intent buildShareIntent()
   {
      String nowPlaying = "";

      if ((audioService != null) && audioService.hasTrack())
      {
         final String trackTitle = audioService.getNowPlayingText();

         if ((trackTitle != null) && (trackTitle.length() > 0) && (!trackTitle.equals(getString(R.string.no_track))))
            nowPlaying = getString(R.string.listening_to, trackTitle);

         final AudioItem item2 = audioService.getCurrentItem();

         if ((item2 != null) && item2.showsUri())
         {
            if (nowPlaying.length() > 0)
               nowPlaying = nowPlaying + " ";

            nowPlaying = nowPlaying + item2.getUri();
         }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
         final AudioItem item1 = playlist.getCurrentItem();
         nowPlaying = buildNowPlayingText(item1);
      }

      final String shareText = (nowPlaying.length() == 0) ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : nowPlaying;
      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, shareText);

      return intent;
   }

   private boolean hasTelephony()
   {
      // A missing manager yields 2, which is non-zero, so the device then counts as having
      // telephony. Only a phone type of 0 means no telephony.
      TelephonyManager telManager = (TelephonyManager)getSystemService("phone");
      int phoneType = (telManager != null) ? telManager.getPhoneType() : 2;

      return phoneType != 0;
   }

   /**
    * Returns false for a null url; otherwise true unless the url matches lastBadHtml. So while
    * lastBadHtml is null, any non-null url counts as new.
    */
   boolean isNewHtml(String url)
   {
      boolean newHtml = false;

      if (url != null)
      {
         if (!url.equals(lastBadHtml))
         {
            newHtml = true;
         }
      }

      return newHtml;
   }

   // true when the cache service holds a downloaded file for the given uri
   boolean isCached(String uri)
   {
      // The checks short-circuit, so getCachePath is never called without a service or with a null
      // or empty uri.
      return (cacheService != null) && (uri != null) && (uri.length() > 0)
         && new File(cacheService.getCachePath(uri)).exists();
   }

   /**
    * Asks the playlist manager to load the saved JSON list if it is no older than the limit. The
    * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the latter makes
    * the receiver expand the list.
    */
   private void loadPlaylist(long maxAgeInMilliseconds)
   {
      Intent intent = new Intent("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.LOAD", null, this, Audio140754_PlaylistManager.class);
      intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140754_playlist.json");
      intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
      startService(intent);
   }

   /**
    * Creates the adapter on first use and later only swaps its playlist, then restores the scroll
    * position that savePlaybackPosition stored. With needsSync set and a service present, it
    * starts track 0 when the service is idle or active on a different list, then clears the flag.
    */
   void updateListAdapter(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio140754));
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

            if (adapter != null)
               adapter.setPlaylist(playlist);
         }

         SharedPreferences prefs = getPreferences(MODE_PRIVATE);

         if (prefs != null)
         {
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }

         if (needsSync && (playlist != null) && (audioService != null))
         {
            final Playlist servicePlaylist = audioService.getPlaylist();
            final boolean isTheSame = playlist.isSameList(servicePlaylist);

            if ((audioService.isIdle()) || (audioService.isActive() && !isTheSame))
            {
               playTrackAt(0);
            }

            needsSync = false;
         }
      }
   }

   // fills the track info fields from a stream's metadata, or from the item alone
   void showStreamInfo(AudioItem item, TrackMetadata metadata)
   {
      // The identity comparison with TrackMetadata.empty() treats the shared empty object as no
      // metadata.
      if ((metadata != null) && (metadata != TrackMetadata.empty()))
      {
         String newline = System.getProperty("line.separator");

         // With a song title, the info title is the item title, a blank line, and then the song
         // title.
         if (metadata.getSongTitle().length() > 0)
            trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
         else
            trackInfoTitle = item.getTitle();

         // Builds five lines: online or offline status, current and unique listeners, peak
         // listeners, maximum listeners, and bitrate.
         trackInfoShoutcast = new StringBuilder()
            .append((metadata.getStatus() != 0) ? getString(R.string.metadata_status_online)
               : getString(R.string.metadata_status_offline)).append(newline)
            .append(getString(R.string.metadata_current_listeners,
               Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
            .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
            .append(newline)
            .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
            .append(newline)
            .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
            .toString();
      }
      else
      {
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }

      // Stream items carry no artist, album or year here, so the dialog hides those rows.
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Clears the task and pending item before posting, so saved state no longer records a fetch in
    * progress; the runnable then runs on the main thread.
    */
   void postTrackMetadata(AudioItem item, TrackMetadata metadata)
   {
      currentTask = null;
      pendingItem = null;

      if (uiHandler != null)
         uiHandler.post(new Audio140754PlayAfterLoadRunnable(this, item, metadata));
   }

   // hands a freshly loaded playlist to the service, keeping the service's current track where possible
   void syncServicePlaylist(Playlist newPlaylist)
   {
      if ((audioService != null) && (newPlaylist != null))
      {
         final Playlist servicePlaylist = audioService.getPlaylist();

         if (servicePlaylist != null)
         {
            Playlist.prepareComparison();

            // When the service's list does not equal the activity's playlist field, the new list
            // must be the same list as the service's, or nothing is handed over. The index is then
            // carried across: the service's current index is kept while its item still matches the
            // service's current item; otherwise the new list is searched for that item, then for
            // its uri. For example, a service at index -1 playing uri u, found at position 2 of
            // the new list, makes 2 current.
            if (!servicePlaylist.equalsPlaylist(playlist))
            {
               if (!servicePlaylist.isSameList(newPlaylist))
                  return;

               int index = servicePlaylist.getCurrentIndex();

               if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
               {
                  final AudioItem currentItem = audioService.getCurrentItem();

                  if (currentItem != null)
                  {
                     index = newPlaylist.indexOf(currentItem);

                     if (index == -1)
                        index = newPlaylist.indexOfUri(currentItem.getUri());
                  }
                  else
                     index = -1;
               }

               if (newPlaylist.isValidIndex(index))
                  newPlaylist.setCurrentIndex(index);
            }

            // The new list takes the service's player state whenever the service had a list. The
            // service receives the new list even when it had none.
            newPlaylist.setPlayerState(audioService.getState());
         }

         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Orders other than the two known ones show the off icon.
    */
   @SuppressWarnings("deprecation")
   void updateShuffleIndicator(PlayOrder smode)
   {
      final ImageView shuffleImage = (ImageView)findViewById(R.id.indicator_shuffle);

      if (shuffleImage != null)
      {
         switch (smode)
         {
         case SEQUENTIAL:
            shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;

         case SHUFFLE:
            shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;

         default:
            shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }

   /**
    * The local list is reshuffled when shuffle is chosen. The service's list takes the same order
    * mode and is reshuffled only when its order differs from the local list's, or when there is no
    * local list. commit writes the mode synchronously, so getShuffleMode reads it back at once.
    */
   private void setShuffleMode(PlayOrder smode, String toastText)
   {
      if (playlist != null)
      {
         playlist.setPlayOrder(smode);

         if (smode == PlayOrder.SHUFFLE)
            playlist.shuffle();
      }

      Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

      if (servicePlaylist != null)
      {
         servicePlaylist.setPlayOrder(smode);

         if ((smode == PlayOrder.SHUFFLE) && ((playlist != null) ? (!servicePlaylist.isSameOrder(playlist)) : true))
         {
            servicePlaylist.shuffle();
         }
      }

      updateShuffleIndicator(smode);

      SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);

      if (prefs != null)
      {
         SharedPreferences.Editor prefsEditor = prefs.edit();

         if (prefsEditor != null)
         {
            prefsEditor.putString("PLAYLIST_MODE", smode.name());
            prefsEditor.commit();
         }
      }

      if ((toastText != null) && (toastText.length() > 0))
         showToast(toastText);
   }

   void updateRepeatIndicator(RepeatMode rmode)
   {
      final ImageView repeatImage = (ImageView)findViewById(R.id.indicator_repeat);

      if (repeatImage != null)
      {
         switch (rmode)
         {
         case OFF:
            repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;

         case ONE_TRACK:
            repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;

         case ALL_TRACKS:
            repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;

         default:
            repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }

   /**
    * Applies the mode to the service and the local list, updates the icon, and stores the mode
    * name for getRepeatMode.
    */
   private void setRepeatMode(RepeatMode rmode, String toastText)
   {
      if (audioService != null)
         audioService.setRepeatMode(rmode);

      if (playlist != null)
         playlist.setRepeatMode(rmode);

      updateRepeatIndicator(rmode);

      SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);

      if (prefs != null)
      {
         SharedPreferences.Editor prefsEditor = prefs.edit();

         if (prefsEditor != null)
         {
            prefsEditor.putString("REPEAT_MODE", rmode.name());
            prefsEditor.commit();
         }
      }

      if ((toastText != null) && (toastText.length() > 0))
         showToast(toastText);
   }

   void updatePlayPauseButtons(boolean isPlaying)
   {
      // Playing another list counts as not playing here, so the play button shows. Once both views
      // exist, exactly one of play and pause is visible.
      isPlaying = (isPlaying && isPlayingHere());

      if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);

      if (playButton != null)
      {
         if (isPlaying)
            playButton.setVisibility(View.GONE);
         else
            playButton.setVisibility(View.VISIBLE);
      }

      if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);

      if (pauseButton != null)
      {
         if (isPlaying)
            pauseButton.setVisibility(View.VISIBLE);
         else
            pauseButton.setVisibility(View.GONE);
      }
   }

   /**
    * Moves the local cursor, then reads the item from the adapter at the same index, so an adapter
    * must already be set. The service gets this list and a play intent for that index, with
    * auto-resume off.
    */
   private void playTrackAt(int index)
   {
      if (playlist != null)
         playlist.setCurrentIndex(index);

      final AudioItem item = (AudioItem)getListAdapter().getItem(index);

      if (item != null)
      {
         if (audioService != null)
         {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar copy the service's
            // now-playing text into the title.
            trackTitleView = null;

            // Without a live connection, the same intent is also bound with flag 1, the value of
            // Context.BIND_AUTO_CREATE. Otherwise the seek bar is updated at once.
            if (!connectionActive)
            {
               bindRequested = true;
               bindService(intent, audioConnection, 1);
            }
            else
            {
               updateSeekBar();
            }
         }
      }
   }

   /**
    * Stores the list scroll as the first visible row and its top offset, plus the playlist's
    * player state name and current index. For example, row 12 scrolled 30 px above the top stores
    * 12 and -30, which updateListAdapter later restores.
    */
   private void savePlaybackPosition()
   {
      int index = getListView().getFirstVisiblePosition();
      View view = getListView().getChildAt(0);
      int top = (view == null) ? 0 : view.getTop();

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);

      if (prefs != null)
      {
         SharedPreferences.Editor ed = prefs.edit();

         if (ed != null)
         {
            ed.putInt("listIndex", index);
            ed.putInt("listTop", top);

            if (playlist != null)
            {
               ed.putString("playerState", playlist.getPlayerState().name());
               ed.putInt("currentTrack", playlist.getCurrentIndex());
            }

            ed.commit();
         }
      }
   }

   private void showToast(String text)
   {
      if ((text != null) && (text.length() > 0))
      {
         if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

         if (toast != null)
         {
            toast.setText(text);
            toast.show();
         }
      }
   }

   /**
    * True only when both the service and the list exist and the service's list is the same list as
    * this one.
    */
   boolean isPlayingHere()
   {
      final boolean isHere;

      if ((audioService != null) && (playlist != null))
      {
         final Playlist servicePlaylist = audioService.getPlaylist();
         isHere = playlist.isSameList(servicePlaylist);
      }
      else
         isHere = false;

      return isHere;
   }

   /**
    * Builds a list with no tracks set, using the same path and modes, makes it the manager's
    * current playlist, and sends the resource array ids so the manager fills it and saves
    * afterwards. The result comes back as PLAYLIST_EXPANDED, and the spinner stays until then or
    * until an expand error. If the builder returns null, a toast reports it and the adapter is
    * rebound to the current list.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio140754_PlaylistManager.class);
      Playlist expandedPlaylist = new PlaylistBuilder(this).setPath("Audio140754/playlist_601919_608504_140754").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwnerClassName(getClass().getName()).build();

      if (expandedPlaylist != null)
      {
         Audio140754_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
         intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140754_track_files);
         intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140754_track_titles);
         intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140754_track_descriptions);
         intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140754_track_types);
         intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140754_playlist.json");
         intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showRefreshProgress();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         updateListAdapter(getListView());
      }
   }

   /**
    * The list travels through the manager's static current playlist, which is set before the
    * service starts; the intent carries only the file name.
    */
   final void savePlaylist()
   {
      Intent intent = new Intent("com.CYNEREN.SABAH.Audio140754.PlaylistManager.action.SAVE", null, this, Audio140754_PlaylistManager.class);
      intent.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "Audio140754_playlist.json");
      Audio140754_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   /**
    * Requires mounted external storage and a valid index, and refuses live streams. The ringtone
    * type also needs telephony, while notification and alarm sounds do not. The item, playlist
    * folder and type go to SetRingtoneService.
    */
   private void setRingtone(int index, int ringtoneType)
   {
      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         if (playlist != null)
         {
            AudioItem audioItem;

            if (playlist.isValidIndex(index))
               audioItem = playlist.getItem(index);
            else
               audioItem = null;

            if (audioItem != null)
            {
               if (audioItem.getType().isLiveStream())
               {
                  String message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));

                  Toast.makeText(this, message, Toast.LENGTH_LONG).show();
               }
               else
               {
                  if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
                  {
                     Intent intent = new Intent(this, SetRingtoneService.class);
                     intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_ITEM", audioItem);
                     intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                     intent.putExtra("com.CYNEREN.SABAH.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                     startService(intent);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                  }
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
         String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));

         Toast.makeText(this, message, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Shows the spinner on the refresh item when that item exists. Before the menu is built, it
    * records the request so onCreateOptionsMenu can show it.
    */
   private void showRefreshProgress()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         showRefreshSpinner = false;
      }
      else
         showRefreshSpinner = true;
   }

   final void hideRefreshProgress()
   {
      if (refreshMenuItem != null)
         refreshMenuItem.setActionView(null);

      showRefreshSpinner = false;
   }

   /**
    * Zeroes the bar and shows 0:00 whether or not the service exists.
    */
   void resetSeekBar()
   {
      if (seekBar == null)
         seekBar = (SeekBar)findViewById(R.id.seekbar);

      if (seekBar != null)
         seekBar.setProgress(0);

      setCurrentTimeText("0:00");
   }

   /**
    * The bar is enabled only while the service plays this list. With a track, the maximum is the
    * duration, and the position fills the bar and current time, using 0 when the position is -1. A
    * duration of -1 shows 0:00 as the total, and seekUpdater is scheduled 1000 ms ahead while
    * playing. The seek listener and buttons are refreshed on every call.
    */
   final void updateSeekBar()
   {
      seekBar = (SeekBar)findViewById(R.id.seekbar);

      if (seekBar != null)
      {
         if ((audioService != null) && isPlayingHere())
         {
            seekBar.setEnabled(true);

            if (audioService.hasTrack())
            {
               int duration = audioService.getDuration();
               seekBar.setMax(duration);

               if (trackTitleView == null)
                  setTrackTitle(audioService.getNowPlayingText());

               int curPos = audioService.getPosition();

               if (curPos != -1)
               {
                  seekBar.setProgress(curPos);
                  setCurrentTimeText(TimeFormat.format(curPos));
               }
               else
               {
                  seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }

               duration = audioService.getDuration();

               if (duration != -1)
               {
                  setTotalTimeText(TimeFormat.format(duration));
               }
               else
               {
                  setTotalTimeText("0:00");
               }

               if (audioService.isPlaying())
               {
                  seekBar.postDelayed(seekUpdater, 1000L);
               }
            }
            else
            {
               seekBar.setProgress(0);
            }

            seekBar.setOnSeekBarChangeListener(new Audio140754SeekListener(this));
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else
         {
            seekBar.setEnabled(false);
         }
      }
   }

   /**
    * Finds the view on first use; if the view is missing, the text stays unset.
    */
   private void setTotalTimeText(String text)
   {
      if (timeTotalView == null)
         timeTotalView = (TextView)findViewById(R.id.time_total);

      if (timeTotalView != null)
         timeTotalView.setText(text);
   }

   final void setCurrentTimeText(String text)
   {
      if (timeCurrentView == null)
         timeCurrentView = (TextView)findViewById(R.id.time_current);

      if (timeCurrentView != null)
         timeCurrentView.setText(text);
   }

   /**
    * A stored name that is not a PlayOrder constant makes valueOf throw
    * IllegalArgumentException. The playlist and service fallbacks run only without preferences.
    */
   final PlayOrder getShuffleMode()
   {
      PlayOrder pmode = null;

      SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);

      if (prefs != null)
      {
         // A missing key yields SEQUENTIAL.
         String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
         pmode = PlayOrder.valueOf(modeName);
      }

      if (pmode == null)
      {
         if (playlist != null)
         {
            pmode = playlist.getPlayOrder();
         }
         else if (audioService != null)
         {
            pmode = audioService.getPlayOrder();
         }
         else
            pmode = PlayOrder.SEQUENTIAL;
      }

      return pmode;
   }

   /**
    * A missing key yields OFF, and a stored name that is not a RepeatMode constant throws
    * IllegalArgumentException. The playlist and service fallbacks run only when no preferences
    * object is returned.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode rmode = null;

      SharedPreferences prefs = getSharedPreferences("com.CYNEREN.SABAH.AudioActivity", MODE_PRIVATE);

      if (prefs != null)
      {
         String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
         rmode = RepeatMode.valueOf(modeName);
      }

      if (rmode == null)
      {
         if (playlist != null)
         {
            rmode = playlist.getRepeatMode();
         }
         else if (audioService != null)
         {
            rmode = audioService.getRepeatMode();
         }
         else
            rmode = RepeatMode.OFF;
      }

      return rmode;
   }

   /**
    * Records the text as statusText so it is saved and compared by the receivers, shows it, and
    * rebuilds the share intent so sharing matches the new title.
    */
   final void setTrackTitle(String title)
   {
      statusText = title;

      if (trackTitleView == null)
         trackTitleView = (TextView)findViewById(R.id.track_title);

      if (trackTitleView != null)
         trackTitleView.setText(title);

      if (shareActionProvider != null)
         shareActionProvider.setShareIntent(buildShareIntent());
   }
}
