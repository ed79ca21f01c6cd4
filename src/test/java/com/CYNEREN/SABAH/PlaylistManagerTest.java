/*
 * Runs Audio140768_PlaylistManager against a local HTTP server that serves a two-episode RSS feed,
 * with the stream server setting pointed at it. start queues an intent through onStartCommand for
 * the worker thread, and await polls the broadcasts that follow. Other tests call onHandleIntent
 * directly, so each step finishes before the next assertion. The current playlist is static, so
 * tearDown clears it to keep tests apart. The hold flag and two latches let one test pause the
 * feed mid-request and cancel the expansion.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Refresh and its rules, through Audio140768_PlaylistManager: EXPAND builds the arrays' tracks (the
 * podcast from its feed), SAVE and LOAD keep a playlist with its age, CANCEL stops an expansion;
 * and the playlist's order and comparison rules.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * The first episode has a description and the second none; the channel title becomes the
	 * album, as the expand test checks.
	 */
	private static final String FEED = "<rss><channel><title>Show</title>"
			+ "<item><title>Episode 1</title><description>One</description><enclosure url=\"http://127.0.0.1/e1.mp3\"/></item>"
			+ "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1/e2.mp3\"/></item>"
			+ "</channel></rss>";
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private Audio140768_PlaylistManager manager;
	/**
	 * Volatile because the server's handler thread reads it while the test thread sets it.
	 */
	private volatile boolean hold;
	/**
	 * requested drops to zero when a held request arrives; release lets that request finish.
	 */
	private final CountDownLatch requested = new CountDownLatch(1);
	private final CountDownLatch release = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", ex -> {
			// While hold is set, the feed waits until the test lets it go.
			if (hold) {
				requested.countDown();
				try {
					// A bound of 10 s, so a test that never releases cannot hang the handler for
					// good.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			byte[] body = FEED.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		// The manager finds the feed through this setting, so it is written before any intent
		// runs.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(StreamServerSetting.KEY,
				"http://127.0.0.1:" + server.getAddress().getPort()).commit();
		manager = Robolectric.buildService(Audio140768_PlaylistManager.class).create().get();
	}

	@After
	public void tearDown() {
		// Frees a handler still held when a test failed before releasing it.
		release.countDown();
		server.stop(0);
		Audio140768_PlaylistManager.setCurrentPlaylist(null);
	}

	private Intent intent(String action) {
		return new Intent(action, null, context, Audio140768_PlaylistManager.class);
	}

	/**
	 * A null filename also turns off saving after expanding, so expand(null) only expands.
	 */
	private Intent expand(String filename) {
		return intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_EXPAND)
				.putExtra(Audio140768_PlaylistManager.EXTRA_FILES, R.array.Audio140768_track_files)
				.putExtra(Audio140768_PlaylistManager.EXTRA_TITLES, R.array.Audio140768_track_titles)
				.putExtra(Audio140768_PlaylistManager.EXTRA_DESCRIPTIONS, R.array.Audio140768_track_descriptions)
				.putExtra(Audio140768_PlaylistManager.EXTRA_TRACK_TYPES, R.array.Audio140768_track_types)
				.putExtra(Audio140768_PlaylistManager.EXTRA_FILENAME, filename)
				.putExtra(Audio140768_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, filename != null);
	}

	/**
	 * maxAge is in milliseconds; a saved playlist older than that loads as STALE.
	 */
	private Intent load(String filename, long maxAge) {
		return intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_LOAD)
				.putExtra(Audio140768_PlaylistManager.EXTRA_FILENAME, filename)
				.putExtra(Audio140768_PlaylistManager.EXTRA_MAXAGE_MILLISECS, maxAge);
	}

	private PlaylistStatus status() {
		return Audio140768_PlaylistManager.readStatus(RuntimeEnvironment.getApplication());
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/** Runs an intent as the system does: onStartCommand queues it for the manager's worker thread. */
	private void start(Intent intent) {
		manager.onStartCommand(intent, 0, 1);
	}

	/** Waits for the worker thread to send the broadcast that follows the expected status. */
	private void await(PlaylistStatus expected, String broadcast) throws InterruptedException {
		// Polls every 50 ms, up to 200 times or about 10 s, until the latest broadcast has the
		// expected action, then checks both status and action.
		for (int i = 0; i < 200 && (shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty()
				|| !broadcast.equals(lastBroadcast().getAction())); i++) {
			Thread.sleep(50);
		}
		assertEquals(expected, status());
		assertEquals(broadcast, lastBroadcast().getAction());
	}

	/** The empty playlist a screen hands its manager before asking it to expand. */
	private Playlist screenPlaylist() {
		// Only a path and the automatic expand mode; its tracks come from the arrays and the feed
		// when EXPAND runs.
		return new PlaylistBuilder(context).setPath("Audio140768").setExpandMode(ExpandMode.AUTOMATIC).build();
	}

	private PlaylistBuilder fromArrays(String path) {
		return new PlaylistBuilder(context).setPath(path)
				.setTracks(context, R.array.Audio140768_track_files, R.array.Audio140768_track_titles,
						R.array.Audio140768_track_descriptions, R.array.Audio140768_track_types);
	}

	private static List<String> titles(Playlist p) {
		List<String> titles = new ArrayList<>();
		for (AudioItem item : p.getTracks()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	@Test
	public void expandBuildsTheArraysWithThePodcastsEpisodesAndSavesThem() throws Exception {
		Audio140768_PlaylistManager.setCurrentPlaylist(screenPlaylist());
		start(expand("expanded.json"));
		await(PlaylistStatus.SAVED, Audio140768_PlaylistManager.BROADCAST_PLAYLIST_SAVED);

		Playlist expanded = Audio140768_PlaylistManager.getCurrentPlaylist();
		// The two tones from the arrays come first, then the feed's episodes in feed order.
		assertEquals(Arrays.asList("Tone A", "Tone B", "Episode 1", "Episode 2"), titles(expanded));
		assertEquals("Audio140768", expanded.getFolder());
		// Array tracks are assets, while feed episodes are cacheable and keep their enclosure
		// address.
		assertTrue(expanded.getItem(0).isAsset());
		assertTrue(expanded.getItem(2).isCacheable());
		assertEquals("http://127.0.0.1/e1.mp3", expanded.getItem(2).getUri());
		assertEquals("Show", expanded.getItem(3).getAlbum());
	}

	@Test
	public void cancelDuringExpandGivesCancelledExpanding() throws Exception {
		Playlist held = screenPlaylist();
		Audio140768_PlaylistManager.setCurrentPlaylist(held);
		hold = true;
		// While hold is set the feed request blocks, so awaiting requested proves the worker is
		// inside the expansion.
		start(expand(null));
		assertTrue(requested.await(10, TimeUnit.SECONDS));
		assertEquals(PlaylistStatus.EXPANDING, status());
		// The cancel is sent while the feed is still held, and only then is the request let go.
		start(intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_CANCEL));
		release.countDown();

		await(PlaylistStatus.CANCELLED_EXPANDING, Audio140768_PlaylistManager.BROADCAST_PLAYLIST_ERROR);
		// A cancelled expansion leaves in place the playlist object set before it.
		assertSame(held, Audio140768_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void expandAfterCancelIsReportedCancelledOnce() throws Exception {
		Audio140768_PlaylistManager.setCurrentPlaylist(screenPlaylist());
		// CANCEL comes before the expand, which then runs directly; it is reported cancelled with
		// exactly one broadcast in all.
		start(intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_CANCEL));
		manager.onHandleIntent(expand(null));

		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void loadGivesFreshWithinItsAgeStalePastItAndNotFoundWithoutFile() throws Exception {
		// Shuffle order and current index 1 are saved, so equalsPlaylist can show they survive the
		// load.
		Playlist saved = fromArrays("Audio140768").setPlayOrder(PlayOrder.SHUFFLE).build();
		saved.setCurrentIndex(1);
		Audio140768_PlaylistManager.setCurrentPlaylist(saved);
		manager.onHandleIntent(intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_SAVE)
				.putExtra(Audio140768_PlaylistManager.EXTRA_FILENAME, "list.json"));
		assertEquals(PlaylistStatus.SAVED, status());

		Audio140768_PlaylistManager.setCurrentPlaylist(null);
		manager.onHandleIntent(load("list.json", 60000));
		assertEquals(PlaylistStatus.FRESH, status());
		Playlist loaded = Audio140768_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.equalsPlaylist(saved));
		assertEquals("Audio140768", loaded.getFolder());

		// After 20 ms the file is older than 10 ms, so the same file now loads as STALE and the
		// playlist already set stays.
		Thread.sleep(20);
		manager.onHandleIntent(load("list.json", 10));
		assertEquals(PlaylistStatus.STALE, status());
		assertEquals("STALE", lastBroadcast().getStringExtra(Audio140768_PlaylistManager.EXTRA_STATUS));
		assertSame(loaded, Audio140768_PlaylistManager.getCurrentPlaylist());

		manager.onHandleIntent(load("missing.json", 60000));
		assertEquals(PlaylistStatus.NOT_FOUND, status());
		assertEquals(Audio140768_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, lastBroadcast().getAction());

		// SAVE without a filename gives ERROR_SAVING and an error broadcast.
		manager.onHandleIntent(intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_SAVE));
		assertEquals(PlaylistStatus.ERROR_SAVING, status());
		assertEquals(Audio140768_PlaylistManager.BROADCAST_PLAYLIST_ERROR, lastBroadcast().getAction());
	}

	@Test
	public void shuffleAndComparisonsKeepTheirRules() {
		Playlist a = fromArrays("Audio140768").build();
		Playlist b = fromArrays("Audio140768").build();
		assertTrue(a.isSameList(b));
		assertTrue(a.isSameOrder(b));
		assertTrue(a.equalsPlaylist(b));
		b.setCurrentIndex(3);
		// equalsPlaylist also compares the current index, and a different path makes isSameList
		// false.
		assertFalse(a.equalsPlaylist(b));
		assertFalse(fromArrays("Other").build().isSameList(b));

		// Shuffle: the current track comes first, then every other track once; with repeat off the
		// list then ends.
		a.setCurrentIndex(1);
		a.setPlayOrder(PlayOrder.SHUFFLE);
		a.shuffle();
		HashSet<Integer> played = new HashSet<>();
		played.add(a.getCurrentIndex());
		// Three manual advances from index 1 must reach the other three tracks, so all of 0 to 3
		// are seen.
		for (int i = 0; i < 3; i++) {
			assertTrue(a.advance(AdvanceReason.MANUAL));
			played.add(a.getCurrentIndex());
		}
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), played);
		// A fourth advance with repeat off fails and leaves the index at -1.
		assertFalse(a.advance(AdvanceReason.MANUAL));
		assertEquals(-1, a.getCurrentIndex());
		assertTrue(a.isSameList(b));
		// The shuffled order differs from b's, yet both hold the same tracks; isSameList ignores
		// a's -1 against b's 3.
		assertFalse(a.isSameOrder(b));

		// Repeat: one track replays an ended track; all tracks goes round past either end.
		b.setRepeatMode(RepeatMode.ONE_TRACK);
		b.advance(AdvanceReason.TRACK_ENDED);
		// b stands at index 3; with ONE_TRACK an ended track keeps it there.
		assertEquals(3, b.getCurrentIndex());
		b.setRepeatMode(RepeatMode.ALL_TRACKS);
		// With ALL_TRACKS, advancing from the last of 4 wraps to 0, and previous from 0 wraps back
		// to 3.
		assertTrue(b.advance(AdvanceReason.MANUAL));
		assertEquals(0, b.getCurrentIndex());
		assertTrue(b.previous());
		assertEquals(3, b.getCurrentIndex());
	}
}
