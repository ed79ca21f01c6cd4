package com.CYNEREN.SABAH;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Started and bound service that plays the playlist a screen hands it. Screens send the actions
 * that getPlayAction and its siblings return (play takes TRACK_INDEX), and read the broadcasts:
 * TRACK_CHANGED and NOW_PLAYING_TEXT_CHANGED when a track is taken up, STATE_CHANGED on every
 * PlayerState change, POSITION_CHANGED each second while playing, and ERROR when a track cannot
 * play. A track plays from the cached copy when AudioCacheService has one, else from the assets
 * (asset tracks) or from its address. When a track ends, the playlist's repeat mode and play order
 * choose the next.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener {
	static final String ACTION_PLAY = "com.CYNEREN.SABAH.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.CYNEREN.SABAH.audio.action.PAUSE";
	static final String ACTION_STOP = "com.CYNEREN.SABAH.audio.action.STOP";
	static final String ACTION_NEXT = "com.CYNEREN.SABAH.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.CYNEREN.SABAH.audio.action.PREVIOUS";
	static final String ACTION_PLAY_IF_PAUSED = "com.CYNEREN.SABAH.audio.action.PLAY_IF_PAUSED";

	/**
	 * The track taken up now (preparing, playing or paused), or null when stopped; an
	 * interstitial hands it back with PLAY_IF_PAUSED when it closes.
	 */
	static AudioItem playingItem;

	private final Handler handler = new Handler();
	private final Runnable positionTicker = new Runnable() {
		@Override
		public void run() {
			if (AudioService.this.state == PlayerState.Playing) {
				AudioService.this.broadcastPosition();
				AudioService.this.handler.postDelayed(this, 1000);
			}
		}
	};
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder) {
			AudioService.this.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(final ComponentName name) {
			AudioService.this.cacheService = null;
		}
	};
	private MediaPlayer player;
	private Playlist playlist;
	private AudioItem currentItem;
	private PlayerState state = PlayerState.Stopped;
	private String nowPlayingText = "";
	private boolean streaming;
	/**
	 * Set when a passing loss of audio focus paused the track, so it plays again when the focus
	 * comes back. Screens clear it whenever the user acts.
	 */
	private boolean autoResume;
	private int playerType;
	AudioCacheService cacheService;

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
	}

	public Playlist getPlaylist() {
		return this.playlist;
	}

	/**
	 * Called after a screen hands over or changes the playlist: the list takes the player's state,
	 * so its rows show it.
	 */
	public void refresh() {
		if (this.playlist != null) {
			this.playlist.setPlayerState(this.state);
		}
	}

	public void setAutoResume(final boolean autoResume) {
		this.autoResume = autoResume;
	}

	public AudioItem getCurrentItem() {
		return this.currentItem;
	}

	public PlayerState getState() {
		return this.state;
	}

	public boolean isPlaying() {
		return this.state == PlayerState.Playing;
	}

	public boolean isPaused() {
		return this.state == PlayerState.Paused;
	}

	/**
	 * True when nothing is playing, paused or being prepared.
	 */
	public boolean isIdle() {
		return this.state == PlayerState.Stopped;
	}

	public boolean isActive() {
		return this.state != PlayerState.Stopped;
	}

	/**
	 * True when a track is ready (playing or paused), so its duration and position count.
	 */
	public boolean hasTrack() {
		return this.state == PlayerState.Playing || this.state == PlayerState.Paused;
	}

	/**
	 * True when the current track plays from its network address rather than a local copy.
	 */
	public boolean isStreaming() {
		return this.streaming && this.state != PlayerState.Stopped;
	}

	public String getNowPlayingText() {
		return this.nowPlayingText;
	}

	/**
	 * Position and duration in milliseconds; 0 while no track is ready.
	 */
	public int getPosition() {
		return this.hasTrack() ? this.player.getCurrentPosition() : 0;
	}

	public int getDuration() {
		return this.hasTrack() ? this.player.getDuration() : 0;
	}

	public void seekTo(final int position) {
		if (this.hasTrack()) {
			this.player.seekTo(position);
			this.broadcastPosition();
		}
	}

	public RepeatMode getRepeatMode() {
		return this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(final RepeatMode repeatMode) {
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
	}

	public PlayOrder getPlayOrder() {
		return this.playlist != null ? this.playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public void onDestroy() {
		this.stop();
		this.unbindService(this.cacheConnection);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// START needs no work beyond the service being running.
		if (intent != null && intent.getAction() != null) {
			final String action = intent.getAction();
			this.playerType = intent.getIntExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", this.playerType);
			if (action.equals(ACTION_PLAY)) {
				this.play(intent.getIntExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", -1));
			} else if (action.equals(ACTION_PAUSE)) {
				this.pause();
			} else if (action.equals(ACTION_STOP)) {
				this.stop();
			} else if (action.equals(ACTION_NEXT)) {
				this.next(AdvanceReason.MANUAL);
			} else if (action.equals(ACTION_PREVIOUS)) {
				if (this.playlist != null && this.playlist.previous()) {
					this.prepare(this.playlist.getCurrentItem());
				}
			} else if (action.equals(ACTION_PLAY_IF_PAUSED)) {
				final AudioItem item = intent.getParcelableExtra("com.CYNEREN.SABAH.extra.AUDIO_ITEM");
				if (this.state == PlayerState.Paused && (item == null || AudioItem.isSame(item, this.currentItem))) {
					this.start();
				}
			}
		}
		// START_NOT_STICKY
		return 2;
	}

	/**
	 * Plays the track at index (or the playlist's current one for -1). The paused current track
	 * resumes; the one already preparing or playing goes on.
	 */
	private void play(final int index) {
		if (this.playlist == null) {
			return;
		}
		if (this.playlist.isValidIndex(index)) {
			this.playlist.setCurrentIndex(index);
		}
		if (this.playlist.getCurrentItem() == null && !this.playlist.advance(AdvanceReason.MANUAL)) {
			return;
		}
		final AudioItem item = this.playlist.getCurrentItem();
		if (this.state != PlayerState.Stopped && AudioItem.isSame(item, this.currentItem)) {
			if (this.state == PlayerState.Paused) {
				this.start();
			}
			return;
		}
		this.prepare(item);
	}

	private void next(final AdvanceReason reason) {
		if (this.playlist != null && this.playlist.advance(reason)) {
			this.prepare(this.playlist.getCurrentItem());
		} else {
			this.stop();
		}
	}

	private void prepare(final AudioItem item) {
		this.release();
		this.currentItem = item;
		this.nowPlayingText = item.getTitle();
		this.sendBroadcast(this.newBroadcast("com.CYNEREN.SABAH.broadcast.TRACK_CHANGED"));
		final Intent text = this.newBroadcast("com.CYNEREN.SABAH.broadcast.NOW_PLAYING_TEXT_CHANGED");
		text.putExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT", this.nowPlayingText);
		this.sendBroadcast(text);
		this.player = new MediaPlayer();
		this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		this.player.setOnPreparedListener(this);
		this.player.setOnCompletionListener(this);
		this.player.setOnErrorListener(this);
		try {
			final String key = item.getKey();
			this.streaming = false;
			if (this.cacheService != null && this.cacheService.isCached(key) && new File(this.cacheService.getCachePath(key)).exists()) {
				this.player.setDataSource(this.cacheService.getCachePath(key));
			} else if (item.isAsset()) {
				String name = item.getUri();
				final String folder = this.playlist.getFolder();
				if (folder != null && folder.length() > 0) {
					name = folder + "/" + name;
				}
				final AssetFileDescriptor afd = this.getAssets().openFd(name);
				this.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			} else {
				this.streaming = true;
				this.player.setDataSource(item.getUri());
			}
			this.setState(PlayerState.Preparing);
			this.player.prepareAsync();
		} catch (IOException | RuntimeException e) {
			this.fail();
		}
	}

	private void start() {
		final AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		this.player.start();
		this.setState(PlayerState.Playing);
		this.handler.removeCallbacks(this.positionTicker);
		this.handler.post(this.positionTicker);
	}

	private void pause() {
		if (this.state == PlayerState.Playing) {
			this.player.pause();
			this.setState(PlayerState.Paused);
		}
	}

	private void stop() {
		this.release();
		final AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
		audioManager.abandonAudioFocus(this);
		if (this.state != PlayerState.Stopped) {
			this.setState(PlayerState.Stopped);
		}
	}

	private void release() {
		this.handler.removeCallbacks(this.positionTicker);
		if (this.player != null) {
			this.player.release();
			this.player = null;
		}
	}

	private void fail() {
		this.release();
		this.setState(PlayerState.Stopped);
		final Intent intent = this.newBroadcast("com.CYNEREN.SABAH.broadcast.ERROR");
		intent.putExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE", this.getString(R.string.unable_to_play_track, this.currentItem.getTitle()));
		this.sendBroadcast(intent);
	}

	private void setState(final PlayerState state) {
		this.state = state;
		playingItem = state != PlayerState.Stopped ? this.currentItem : null;
		if (this.playlist != null) {
			this.playlist.setPlayerState(state);
		}
		final Intent intent = this.newBroadcast("com.CYNEREN.SABAH.broadcast.STATE_CHANGED");
		intent.putExtra("com.CYNEREN.SABAH.extra.STATE", state.name());
		intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", this.playerType);
		this.sendBroadcast(intent);
	}

	private void broadcastPosition() {
		final Intent intent = this.newBroadcast("com.CYNEREN.SABAH.broadcast.POSITION_CHANGED");
		intent.putExtra("com.CYNEREN.SABAH.extra.SEEK_POSITION", this.getPosition());
		this.sendBroadcast(intent);
	}

	private Intent newBroadcast(final String action) {
		final Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		return intent;
	}

	@Override
	public void onPrepared(final MediaPlayer mediaPlayer) {
		this.start();
	}

	@Override
	public void onCompletion(final MediaPlayer mediaPlayer) {
		this.next(AdvanceReason.TRACK_ENDED);
	}

	@Override
	public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
		this.fail();
		return true;
	}

	@Override
	public void onAudioFocusChange(final int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			if (this.autoResume && this.state == PlayerState.Paused) {
				this.start();
			}
			this.autoResume = false;
		} else if (this.state == PlayerState.Playing) {
			this.pause();
			this.autoResume = focusChange != AudioManager.AUDIOFOCUS_LOSS;
		}
	}
}
