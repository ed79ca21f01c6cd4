/*
 * Exercises AudioService through onStartCommand intents, with a shadowed MediaPlayer, a playlist
 * rebuilt for each case, and a real AudioCacheService bound in place of the system's. load
 * replaces the playlist and refreshes the service. send delivers an action and idles the main
 * looper, so preparing, playing and broadcasts settle before the next assertion. endTrack moves
 * the looper past a track's length to finish it, and playing turns the service's state into a list
 * index. The tests compare that index, the state and the broadcasts with what each play order and
 * repeat mode should give.
 */
package com.CYNEREN.SABAH;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AudioService's intent actions, its broadcasts, and next/previous with the repeat modes and play orders. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * TRACKS matches the four names the short load passes; DURATION is the 5000 ms every working
	 * source reports.
	 */
	private static final int TRACKS = 4;
	private static final int DURATION = 5000;
	private AudioService service;
	private Playlist playlist;

	@Before
	public void setUp() {
		// Every address but ".../broken" is a known 5 s track to the shadowed MediaPlayer.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource("http://127.0.0.1/broken")) ? null : new ShadowMediaPlayer.MediaInfo(DURATION, 0));
		// AudioService binds AudioCacheService for cached copies, as the screens do.
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		// Registering this binder for the cache's component makes AudioService's bind connect to
		// this instance by the end of create, which the assertion below checks.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), AudioCacheService.class), new ServiceBinder(cache));
		service = Robolectric.buildService(AudioService.class).create().get();
		assertEquals(cache, service.cacheService);
	}

	private void load(PlayOrder order, RepeatMode repeat, String... uris) {
		List<AudioItem> items = new ArrayList<>();
		for (String uri : uris) {
			items.add(new AudioItem("Title " + uri, "", "", "", "", "http://127.0.0.1/" + uri, TrackType.FILE, true, true));
		}
		Playlist.Options options = new Playlist.Options();
		options.playOrder = order;
		options.repeatMode = repeat;
		playlist = new Playlist("id", "name", "", "", items, options);
		// A second load in the same test replaces the first playlist, and refresh makes the
		// service take it up.
		service.setPlaylist(playlist);
		service.refresh();
	}

	private void load(PlayOrder order, RepeatMode repeat) {
		load(order, repeat, "0.mp3", "1.mp3", "2.mp3", "3.mp3");
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action, null, service, AudioService.class);
		// A negative index leaves TRACK_INDEX out, so the service picks the track itself.
		if (index >= 0) {
			intent.putExtra("com.CYNEREN.SABAH.extra.TRACK_INDEX", index);
		}
		intent.putExtra("com.CYNEREN.SABAH.extra.PLAYER_TYPE", 0);
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The list index of the track playing now, or -1 when the service stopped. */
	private int playing() {
		if (!service.isPlaying()) {
			return -1;
		}
		return playlist.indexOf(service.getCurrentItem());
	}

	private void endTrack() {
		// 10 ms past the 5000 ms length lets the shadowed player complete the track and the
		// service act on its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION + 10));
	}

	@Test
	public void sequentialNextPreviousAndTrackEndFollowRepeatMode() {
		load(PlayOrder.SEQUENTIAL, RepeatMode.OFF);
		send(service.getPlayAction(), 2);
		assertEquals(2, playing());
		// Track 2 ends and sequential order moves on to 3.
		endTrack();
		assertEquals(3, playing());
		send(service.getNextAction(), -1);
		assertEquals("OFF stops after the last track", -1, playing());
		assertEquals(PlayerState.Stopped, service.getState());
		send(service.getPlayAction(), 0);
		send(service.getPreviousAction(), -1);
		assertEquals("OFF keeps the first track on previous", 0, playing());

		load(PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), 3);
		endTrack();
		assertEquals("ALL_TRACKS starts over", 0, playing());
		send(service.getPreviousAction(), -1);
		assertEquals("ALL_TRACKS goes back to the last", 3, playing());
		send(service.getNextAction(), -1);
		assertEquals(0, playing());

		load(PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
		send(service.getPlayAction(), 1);
		endTrack();
		assertEquals("ONE_TRACK plays the ended track again", 1, playing());
		send(service.getNextAction(), -1);
		assertEquals("next still moves on with ONE_TRACK", 2, playing());
		send(service.getPreviousAction(), -1);
		assertEquals(1, playing());
	}

	@Test
	public void shuffleVisitsEveryTrackOnceAndPreviousRetracesIt() {
		load(PlayOrder.SHUFFLE, RepeatMode.OFF);
		// With no index given, the starting track is whatever the service picks; order records it
		// and then each next.
		send(service.getPlayAction(), -1);
		List<Integer> order = new ArrayList<>();
		order.add(playing());
		for (int i = 1; i < TRACKS; i++) {
			send(service.getNextAction(), -1);
			order.add(playing());
		}
		// Four distinct indexes and no -1 mean every track was visited once without stopping.
		assertEquals(TRACKS, new HashSet<>(order).size());
		assertFalse(order.contains(-1));
		// Previous walks the recorded order back from the second last to the first.
		for (int i = TRACKS - 2; i >= 0; i--) {
			send(service.getPreviousAction(), -1);
			assertEquals(order.get(i).intValue(), playing());
		}
		// Track ends then replay the same order forward to the last track.
		for (int i = 1; i < TRACKS; i++) {
			endTrack();
			assertEquals(order.get(i).intValue(), playing());
		}
		endTrack();
		assertEquals("OFF stops after the last shuffled track", -1, playing());

		// Repeat is changed on the playlist object the service already holds, so no reload is
		// needed.
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(service.getPlayAction(), order.get(TRACKS - 1));
		send(service.getNextAction(), -1);
		// From the last shuffled track, next wraps to the first of the shuffled order, not to
		// index 0.
		assertEquals("ALL_TRACKS wraps to the first of the shuffled order", order.get(0).intValue(), playing());
	}

	@Test
	public void playBroadcastsTrackTextAndStatesThenPauseResumeStopAndError() {
		load(PlayOrder.SEQUENTIAL, RepeatMode.OFF, "0.mp3", "broken");
		send("com.CYNEREN.SABAH.audio.action.START", -1);
		// START runs first and its broadcasts are cleared, so the list below holds only what the
		// play action sends.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		send(service.getPlayAction(), 0);
		List<String> seen = new ArrayList<>();
		for (Intent b : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// The common prefix is stripped and the state or text extra appended, e.g.
			// "STATE_CHANGED Playing".
			String action = b.getAction().replace("com.CYNEREN.SABAH.broadcast.", "");
			if (action.equals("STATE_CHANGED")) {
				action += " " + b.getStringExtra("com.CYNEREN.SABAH.extra.STATE");
			} else if (action.equals("NOW_PLAYING_TEXT_CHANGED")) {
				action += " " + b.getStringExtra("com.CYNEREN.SABAH.extra.NOW_PLAYING_TEXT");
			}
			seen.add(action);
		}
		assertEquals(List.of("TRACK_CHANGED", "NOW_PLAYING_TEXT_CHANGED Title 0.mp3", "STATE_CHANGED Preparing",
				"STATE_CHANGED Playing", "POSITION_CHANGED"), seen);
		assertEquals(DURATION, service.getDuration());
		assertEquals(PlayerState.Playing, playlist.getPlayerState());
		// playingItem is static, so it is read from the class and not from the instance.
		assertEquals(playlist.getItem(0), AudioService.playingItem);

		send(service.getPauseAction(), -1);
		assertEquals(PlayerState.Paused, service.getState());
		Intent resume = new Intent("com.CYNEREN.SABAH.audio.action.PLAY_IF_PAUSED", null, service, AudioService.class);
		resume.putExtra("com.CYNEREN.SABAH.extra.AUDIO_ITEM", playlist.getItem(0));
		service.onStartCommand(resume, 0, 2);
		assertEquals(PlayerState.Playing, service.getState());
		send(service.getStopAction(), -1);
		assertEquals(PlayerState.Stopped, service.getState());
		assertNull(AudioService.playingItem);

		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		// Index 1 is "broken", whose source reports no media info; the last broadcast must then be
		// ERROR naming its title, and the service goes idle.
		send(service.getPlayAction(), 1);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.CYNEREN.SABAH.broadcast.ERROR", last.getAction());
		assertEquals("Unable to play Title broken", last.getStringExtra("com.CYNEREN.SABAH.extra.ERROR_MESSAGE"));
		assertTrue(service.isIdle());
	}
}
