/*
 * Runs MetadataTask and MetadataFetchTask as real AsyncTasks and gathers what their listeners hand
 * back into results, which each test reads in order. The first test feeds a temp file through an
 * AssetFileDescriptor, with its tags registered on Robolectric's retriever shadow under that same
 * descriptor and range. The second starts the StreamServer on a free port, saves its address as
 * the stream server setting and fetches the resolved stream URI twice, first with the server up
 * and then after it stops.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.CYNEREN.SABAH.stub.StreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** Beneath the track info job: a file track's tags and a stream's status page become track info. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	/**
	 * Holds TrackInfo, TrackMetadata or "url code" strings in the order the listener calls arrive,
	 * and it is cleared between the two fetches.
	 */
	private final List<Object> results = new ArrayList<Object>();

	@Test
	public void taggedAssetGivesTrackInfo() throws Exception {
		File file = File.createTempFile("tagged", ".wav");
		FileOutputStream out = new FileOutputStream(file);
		// The 64 zero bytes only give the file a length for the descriptor range, because the tags
		// come from the shadow and not from the content.
		out.write(new byte[64]);
		out.close();
		AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		// The source is built from the same descriptor, offset 0 and length, so the shadow holds
		// the tags under the source the task's retriever will be given.
		DataSource source = DataSource.toDataSource(asset.getFileDescriptor(), 0, file.length());
		// No artist tag: the album artist stands in for it.
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Tones");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");

		MetadataTask task = new MetadataTask(new TrackInfoListener() {
			@Override
			public void onTrackInfo(TrackInfo info) {
				results.add(info);
			}
		});
		task.execute(asset);
		finish(task);

		TrackInfo info = (TrackInfo) results.get(0);
		assertEquals("Band", info.getArtist());
		assertEquals("Tones", info.getAlbum());
		assertEquals("2024", info.getYear());
	}

	@Test
	public void streamServerStatusPageGivesTrackMetadata() throws Exception {
		// Port 0 asks for any free port, so the address is read back from the server instead of
		// being fixed.
		StreamServer server = StreamServer.start(0);
		Context context = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(StreamServerSetting.KEY, server.getAddress()).commit();
		// The setting was committed synchronously just above, so the placeholder resolves to this
		// server's address.
		String uri = StreamServerSetting.resolve(context, "{stream_server}/;stream.mp3");

		fetch(uri);
		TrackMetadata metadata = (TrackMetadata) results.get(0);
		assertEquals(StreamServer.SONG_TITLE, metadata.getSongTitle());
		assertEquals(StreamServer.STREAM_STATUS, metadata.getStatus());
		assertEquals(StreamServer.CURRENT_LISTENERS, metadata.getCurrentListeners());
		assertEquals(StreamServer.UNIQUE_LISTENERS, metadata.getUniqueListeners());
		assertEquals(StreamServer.PEAK_LISTENERS, metadata.getPeakListeners());
		assertEquals(StreamServer.MAX_LISTENERS, metadata.getMaxListeners());
		assertEquals(StreamServer.BITRATE, metadata.getBitrate());

		// A server that is gone: the error with the stream's address, then empty metadata.
		server.stop();
		results.clear();
		fetch(uri);
		assertEquals(uri + " " + MetadataFetchTask.ERROR_IO, results.get(0));
		// The check is assertSame, so it needs the shared empty instance itself, not just an equal
		// one.
		assertSame(TrackMetadata.empty(), results.get(1));
	}

	private void fetch(String uri) throws Exception {
		MetadataFetchTask task = new MetadataFetchTask(new TrackLoadListener() {
			@Override
			public void onTrackLoaded(TrackMetadata metadata) {
				results.add(metadata);
			}

			@Override
			public void onError(String url, int errorCode) {
				results.add(url + " " + errorCode);
			}
		});
		task.execute(uri);
		finish(task);
	}

	/** Waits for the background work, then runs onPostExecute on the main looper. */
	private static void finish(android.os.AsyncTask task) throws Exception {
		// get blocks until the background work ends and rethrows its failure wrapped in
		// ExecutionException. The result is then delivered only when the main looper runs.
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
