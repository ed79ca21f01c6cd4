package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.Intent;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9 and its rules: a PlaylistManager loads (by age), expands, saves and cancels; the playlist's order and comparison rules. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String FEED = "<rss><channel><title>Show</title>"
			+ "<item><title>Episode 1</title><description>One</description><enclosure url=\"http://127.0.0.1/e1.mp3\"/></item>"
			+ "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1/e2.mp3\"/></item>"
			+ "</channel></rss>";
	private final Context context = RuntimeEnvironment.getApplication();
	private HttpServer server;
	private Audio140768_PlaylistManager manager;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feed.xml", ex -> {
			// A request to /feed.xml?cancel first sends the manager a CANCEL, as the screen does on stop.
			if (ex.getRequestURI().getQuery() != null) {
				manager.onStartCommand(new Intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_CANCEL), 0, 2);
			}
			byte[] body = FEED.getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		manager = Robolectric.buildService(Audio140768_PlaylistManager.class).create().get();
	}

	@After
	public void tearDown() {
		server.stop(0);
		Audio140768_PlaylistManager.setCurrentPlaylist(null);
	}

	private Intent intent(String action) {
		return new Intent(action, null, context, Audio140768_PlaylistManager.class);
	}

	private Intent expand(String filename) {
		return intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_EXPAND)
				.putExtra(Audio140768_PlaylistManager.EXTRA_FILES, R.array.Audio140768_track_files)
				.putExtra(Audio140768_PlaylistManager.EXTRA_TITLES, R.array.Audio140768_track_titles)
				.putExtra(Audio140768_PlaylistManager.EXTRA_DESCRIPTIONS, R.array.Audio140768_track_descriptions)
				.putExtra(Audio140768_PlaylistManager.EXTRA_TRACK_TYPES, R.array.Audio140768_track_types)
				.putExtra(Audio140768_PlaylistManager.EXTRA_FILENAME, filename)
				.putExtra(Audio140768_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, filename != null);
	}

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

	private static List<String> titles(Playlist p) {
		List<String> titles = new ArrayList<>();
		for (AudioItem item : p.getTracks()) {
			titles.add(item.getTitle());
		}
		return titles;
	}

	/** A held playlist with one podcast track, not yet expanded. */
	private Playlist podcastPlaylist(String query) {
		Playlist.Options options = new Playlist.Options();
		options.folder = "Audio140768";
		String feed = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml" + query;
		return new Playlist("Audio140768", "", "", "",
				Arrays.asList(new AudioItem("Show", "", "", "", "", feed, TrackType.parse("podcast"), true, false)), options);
	}

	@Test
	public void expandBuildsTheArraysAndFeedsAndSavesThem() {
		Audio140768_PlaylistManager.setCurrentPlaylist(podcastPlaylist(""));
		manager.onHandleIntent(expand("expanded.json"));

		Playlist expanded = Audio140768_PlaylistManager.getCurrentPlaylist();
		assertEquals(Arrays.asList("Episode 1", "Episode 2", "Tone A", "Tone B", "Tone C"), titles(expanded));
		assertEquals("Audio140768", expanded.getFolder());
		assertTrue(expanded.getItem(0).isCacheable());
		assertTrue(expanded.getItem(2).isAsset());
		assertEquals("Show", expanded.getItem(1).getAlbum());
		assertEquals(PlaylistStatus.SAVED, status());
		assertEquals(Audio140768_PlaylistManager.BROADCAST_PLAYLIST_SAVED, lastBroadcast().getAction());
	}

	@Test
	public void cancelDuringExpandGivesCancelledExpanding() {
		Playlist held = podcastPlaylist("?cancel");
		Audio140768_PlaylistManager.setCurrentPlaylist(held);
		manager.onHandleIntent(expand(null));

		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
		assertSame(held, Audio140768_PlaylistManager.getCurrentPlaylist());
		assertEquals(Audio140768_PlaylistManager.BROADCAST_PLAYLIST_ERROR, lastBroadcast().getAction());
	}

	@Test
	public void loadGivesFreshWithinItsAgeStalePastItAndNotFoundWithoutFile() throws Exception {
		Playlist saved = new PlaylistBuilder(context).setPath("Audio140768")
				.setTracks(context, R.array.Audio140768_track_files, R.array.Audio140768_track_titles,
						R.array.Audio140768_track_descriptions, R.array.Audio140768_track_types)
				.setPlayOrder(PlayOrder.SHUFFLE).build();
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

		Thread.sleep(20);
		manager.onHandleIntent(load("list.json", 10));
		assertEquals(PlaylistStatus.STALE, status());
		assertEquals("STALE", lastBroadcast().getStringExtra(Audio140768_PlaylistManager.EXTRA_STATUS));
		assertSame(loaded, Audio140768_PlaylistManager.getCurrentPlaylist());

		manager.onHandleIntent(load("missing.json", 60000));
		assertEquals(PlaylistStatus.NOT_FOUND, status());
		assertEquals(Audio140768_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED, lastBroadcast().getAction());

		manager.onHandleIntent(intent(Audio140768_PlaylistManager.ACTION_PLAYLIST_SAVE));
		assertEquals(PlaylistStatus.ERROR_SAVING, status());
		assertEquals(Audio140768_PlaylistManager.BROADCAST_PLAYLIST_ERROR, lastBroadcast().getAction());
	}

	@Test
	public void shuffleAndComparisonsKeepTheirRules() {
		PlaylistBuilder builder = new PlaylistBuilder(context).setPath("Audio140768")
				.setTracks(context, R.array.Audio140768_track_files, R.array.Audio140768_track_titles,
						R.array.Audio140768_track_descriptions, R.array.Audio140768_track_types);
		Playlist a = builder.build();
		Playlist b = builder.build();
		assertTrue(a.isSameList(b));
		assertTrue(a.isSameOrder(b));
		assertTrue(a.equalsPlaylist(b));
		b.setCurrentIndex(2);
		assertFalse(a.equalsPlaylist(b));

		// Shuffle: the current track comes first, then every other track once; with repeat off the
		// list then ends.
		a.setCurrentIndex(1);
		a.setPlayOrder(PlayOrder.SHUFFLE);
		a.shuffle();
		HashSet<Integer> played = new HashSet<>();
		played.add(a.getCurrentIndex());
		assertTrue(a.advance(AdvanceReason.MANUAL));
		played.add(a.getCurrentIndex());
		assertTrue(a.advance(AdvanceReason.MANUAL));
		played.add(a.getCurrentIndex());
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), played);
		assertFalse(a.advance(AdvanceReason.MANUAL));
		assertEquals(-1, a.getCurrentIndex());
		assertTrue(a.isSameList(b));
		assertFalse(a.isSameOrder(b));

		// Repeat: one track replays an ended track; all tracks goes round past either end.
		b.setRepeatMode(RepeatMode.ONE_TRACK);
		b.advance(AdvanceReason.TRACK_ENDED);
		assertEquals(2, b.getCurrentIndex());
		b.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertTrue(b.advance(AdvanceReason.MANUAL));
		assertEquals(0, b.getCurrentIndex());
		assertTrue(b.previous());
		assertEquals(2, b.getCurrentIndex());

		Playlist other = new PlaylistBuilder(context).setPath("Other")
				.setTracks(context, R.array.Audio140768_track_files, R.array.Audio140768_track_titles,
						R.array.Audio140768_track_descriptions, R.array.Audio140768_track_types).build();
		assertFalse(other.isSameList(b));
	}
}
