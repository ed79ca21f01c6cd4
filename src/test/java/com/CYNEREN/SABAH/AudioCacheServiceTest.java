/*
 * Drives AudioCacheService directly with intents against a local HTTP server. The server serves
 * one full track and one slowly trickled track, and the tests check statuses, the copied file and
 * the saved map. Robolectric only records the helper services the cache starts, so pump takes each
 * started intent, keeps one instance per class and calls its onStartCommand. It then idles the
 * main looper so broadcasts arrive, and await repeats that until a condition holds. setUp must
 * start the server before any download intent, and tearDown stops it, so each test gets its own
 * port.
 */
package com.CYNEREN.SABAH;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AudioCacheService downloads, cancels and deletes a track's copy by intent, with its loader, saver and downloader services, and its map is saved and loaded back. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * 20000 bytes, every one set to 7 in setUp, so the downloaded copy can be compared byte for
	 * byte; the slow endpoint reuses the first 100 of them.
	 */
	private static final byte[] TRACK = new byte[20000];
	private HttpServer server;
	private String base;
	/**
	 * One instance per helper service class, reused across pump calls so a class keeps its state
	 * from one intent to the next.
	 */
	private final Map<Class<?>, Service> helpers = new HashMap<>();
	/**
	 * Incremented before each call, so helper start ids run 1, 2, 3 across the whole test.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		Arrays.fill(TRACK, (byte) 7);
		// Port 0 lets the system pick a free port; base below is built from the port actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/track.mp3", ex -> {
			ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
			// A fixed length, so the client sees exactly 20000 bytes and then the end of the body.
			ex.sendResponseHeaders(200, TRACK.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(TRACK);
			}
		});
		// Sends a little every 50 ms for 10 s, so a download is still running when it is cancelled.
		server.createContext("/slow.mp3", ex -> {
			ex.getResponseHeaders().add("Content-Type", "audio/mpeg");
			// Length 0 means chunked encoding with no declared size; 200 chunks of 100 bytes make
			// 20000 bytes in all.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 200; i++) {
					out.write(TRACK, 0, 100);
					out.flush();
					Thread.sleep(50);
				}
			} catch (Exception e) {
				// the downloader hung up
			}
		});
		// A cached thread pool lets the slow handler keep writing while other requests are served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Hands the services that were started to their (one) instance, and delivers the broadcasts. */
	private void pump() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		// The queue is drained in order, and services started from inside onStartCommand join the
		// same queue and are handled in this loop.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			try {
				Class<?> cls = Class.forName(intent.getComponent().getClassName());
				// The instance under test is called directly by the tests, so intents aimed at it
				// are skipped here.
				if (cls == AudioCacheService.class) {
					continue;
				}
				Service service = helpers.get(cls);
				if (service == null) {
					service = (Service) Robolectric.buildService(cls.asSubclass(Service.class)).create().get();
					helpers.put(cls, service);
				}
				service.onStartCommand(intent, 0, ++startId);
			} catch (ClassNotFoundException e) {
				// A started component with no class on the test classpath fails the test.
				throw new AssertionError(e);
			}
		}
		// Idling the main looper delivers queued broadcasts, such as the SAVED broadcast the
		// second test waits for.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void await(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 25 ms, about 5 s, with a pump after each sleep; a condition
		// already true skips the wait, and the final assert turns a timeout into a failure.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			pump();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Intent action(String action, String uri) {
		// For example, action("DOWNLOAD", uri) gives com.CYNEREN.SABAH.AudioCache.action.DOWNLOAD
		// with the track address in FROM_URI.
		return new Intent("com.CYNEREN.SABAH.AudioCache.action." + action).putExtra("com.CYNEREN.SABAH.extra.FROM_URI", uri);
	}

	@Test
	public void downloadsCancelsAndDeletesByIntent() throws Exception {
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		String uri = base + "/track.mp3";
		cache.onStartCommand(action("DOWNLOAD", uri), 0, 1);
		// QUEUED is expected before any pump, so the command itself only queues the download.
		assertEquals(CacheState.QUEUED, cache.getStatus(uri));
		await(() -> cache.getStatus(uri) == CacheState.DOWNLOADED);
		File copy = new File(cache.getCachePath(uri));
		assertTrue(cache.isCached(uri));
		// The copy lives in an audio folder under the service's cache dir.
		assertEquals(new File(cache.getCacheDir(), "audio"), copy.getParentFile());
		assertArrayEquals(TRACK, Files.readAllBytes(copy.toPath()));

		String slow = base + "/slow.mp3";
		cache.onStartCommand(action("DOWNLOAD", slow), 0, 2);
		// Waiting for DOWNLOADING makes the cancel hit a transfer in progress, which the slow
		// server keeps open for about 10 s.
		await(() -> cache.getStatus(slow) == CacheState.DOWNLOADING);
		cache.cancelDownload(slow);
		await(() -> cache.getStatus(slow) == CacheState.CANCELLED);
		assertFalse(cache.isCached(slow));
		// A cancelled download leaves no file with the .part suffix beside its cache path.
		assertFalse(new File(cache.getCachePath(slow) + ".part").exists());

		cache.onStartCommand(action("DELETE", uri), 0, 3);
		await(() -> !cache.isCached(uri));
		// After DELETE the status goes back to READY.
		assertEquals(CacheState.READY, cache.getStatus(uri));
		assertFalse(copy.exists());
	}

	@Test
	public void savesTheMapOnDestroyAndLoadsItBack() throws Exception {
		// The same intent goes to both instances, so both use test_cache.dat.
		Intent load = new Intent("com.CYNEREN.SABAH.AudioCache.action.LOAD_CACHE").putExtra("com.CYNEREN.SABAH.extra.FILENAME", "test_cache.dat");
		AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
		first.onStartCommand(load, 0, 1);
		// cacheFileName is set only once LOAD_CACHE has been handled, which may need pumping.
		await(() -> "test_cache.dat".equals(first.cacheFileName));
		first.setPath("http://x/a.mp3", "/cache/a.mp3");
		first.setCached("http://x/a.mp3", true);
		first.setStatus("http://x/a.mp3", CacheState.DOWNLOADED);
		// b.mp3 gets only a status, so the reload is also checked for an entry with no path and no
		// cached flag.
		first.setStatus("http://x/b.mp3", CacheState.QUEUED);
		AtomicBoolean saved = new AtomicBoolean();
		IntentFilter filter = new IntentFilter("com.CYNEREN.SABAH.AudioCacheSaver.broadcast.SAVED");
		// With DEFAULT in the filter, a broadcast that carries that category still matches.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		first.getApplicationContext().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				saved.set(true);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		// onDestroy starts the save; the pump inside await runs the saver and delivers SAVED.
		first.onDestroy();
		await(saved::get);

		AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
		// A new instance holds no entries until it has loaded the file.
		assertFalse(second.hasItem("http://x/a.mp3"));
		second.onStartCommand(load, 0, 1);
		await(() -> second.hasItem("http://x/a.mp3"));
		assertTrue(second.isCached("http://x/a.mp3"));
		assertEquals("/cache/a.mp3", second.getCachePath("http://x/a.mp3"));
		assertEquals(CacheState.DOWNLOADED, second.getStatus("http://x/a.mp3"));
		assertEquals(CacheState.QUEUED, second.getItem("http://x/b.mp3").getState());
		assertFalse(second.isCached("http://x/b.mp3"));
	}
}
