/*
 * Turns a playlist into a JSON text of the form {timestamp, playlist: {id, name, options,
 * currentIndex, shuffleOrder, tracks}}, and turns such a text back into a playlist. save
 * serialises the playlist given to the constructor and stamps it with the current time. load only
 * parses a file into content, so getPlaylist must come after a load that succeeded. load and save
 * both move state from PENDING to RUNNING, then to FINISHED or FAILED; those last steps go through
 * setStateUnlessCancelled.
 */
package com.CYNEREN.SABAH;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist with the time of saving to a JSON file in the app's files folder, and loads it
 * back: load reads the file and its timestamp, getPlaylist then gives the playlist. state may be
 * set to CANCELLED from another thread; load and save then stop.
 */
public class PlaylistFile {
	/**
	 * Only save reads this, and it must not be null there; an instance made with the no-argument
	 * constructor can load but not save.
	 */
	private final Playlist playlist;
	/**
	 * The parsed file, set by load; getPlaylist throws while it is still null.
	 */
	private JSONObject content;
	/**
	 * volatile so that a CANCELLED written by another thread is seen by the checks in load and
	 * save.
	 */
	volatile TaskState state = TaskState.PENDING;
	/**
	 * The time of saving, in milliseconds since the epoch; set by load and by save.
	 */
	long timestamp;

	public PlaylistFile() {
		this(null);
	}

	public PlaylistFile(Playlist playlist) {
		this.playlist = playlist;
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isFailed() {
		return state == TaskState.FAILED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * Reads the file. A missing file throws FileNotFoundException; an unreadable one IOException.
	 */
	public void load(Context context, String filename) throws IOException {
		// A task cancelled before it starts leaves content, timestamp and the file untouched.
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		InputStream in = context.openFileInput(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				// Cancel is checked once per chunk; returning here leaves content unset, and the
				// finally block still closes the stream.
				if (isCancelled()) {
					return;
				}
				bytes.write(buffer, 0, n);
			}
			// Decoding the whole buffer at once keeps intact a UTF-8 character that was split
			// across two 8192-byte reads.
			content = new JSONObject(bytes.toString("UTF-8"));
			// A file without a numeric timestamp fails here as a JSONException and is reported as
			// a bad file.
			timestamp = content.getLong("timestamp");
			setStateUnlessCancelled(TaskState.FINISHED);
		} catch (JSONException e) {
			setStateUnlessCancelled(TaskState.FAILED);
			throw new IOException("Bad playlist file " + filename, e);
		} finally {
			in.close();
		}
	}

	/**
	 * This keeps a cancellation from being replaced by FINISHED or FAILED once the work ends.
	 */
	private synchronized void setStateUnlessCancelled(TaskState newState) {
		if (state != TaskState.CANCELLED) {
			state = newState;
		}
	}

	/**
	 * The playlist of the file that load read.
	 */
	public Playlist getPlaylist(Context context) throws IOException {
		if (content == null) {
			throw new IOException("No playlist file open");
		}
		try {
			JSONObject p = content.getJSONObject("playlist");
			Playlist.Options options = new Playlist.Options();
			// A missing optional key gives "", so a file without folder, artwork or owner class
			// still loads.
			options.folder = p.optString("folder");
			// Mode names must match the enum constants exactly; an unknown name throws
			// IllegalArgumentException, which is rethrown below as IOException.
			options.expandMode = ExpandMode.valueOf(p.getString("expandMode"));
			options.playOrder = PlayOrder.valueOf(p.getString("playOrder"));
			options.repeatMode = RepeatMode.valueOf(p.getString("repeatMode"));
			options.artwork = p.optString("artwork");
			options.ownerClassName = p.optString("ownerClassName");
			// The tracks array is required, and so are uri and type in each entry; the other
			// fields default to "" or false.
			JSONArray t = p.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < t.length(); i++) {
				JSONObject o = t.getJSONObject(i);
				tracks.add(new AudioItem(o.optString("title"), o.optString("album"), o.optString("artist"),
						o.optString("year"), o.optString("description"), o.getString("uri"),
						TrackType.valueOf(o.getString("type")), o.optBoolean("link"), o.optBoolean("cacheable")));
			}
			Playlist playlist = new Playlist(p.optString("id"), p.optString("name"), p.optString("description"),
					p.optString("category"), tracks, options);
			int[] order = null;
			// save writes shuffleOrder only when the playlist had one, so a missing array restores
			// a null order.
			JSONArray s = p.optJSONArray("shuffleOrder");
			if (s != null) {
				order = new int[s.length()];
				for (int i = 0; i < order.length; i++) {
					order[i] = s.getInt(i);
				}
			}
			// A file without currentIndex restores -1.
			playlist.restoreState(p.optInt("currentIndex", -1), order);
			return playlist;
		} catch (JSONException e) {
			throw new IOException("Bad playlist", e);
		} catch (IllegalArgumentException e) {
			// Bad enum names end up here too, so every parse failure reaches the caller as an
			// IOException.
			throw new IOException("Bad playlist", e);
		}
	}

	/**
	 * Writes the playlist with the present time as its timestamp.
	 */
	public void save(Context context, String filename) throws IOException {
		if (isCancelled()) {
			return;
		}
		state = TaskState.RUNNING;
		try {
			JSONObject p = new JSONObject();
			// Throws if the instance was made without a playlist.
			Playlist.Options options = playlist.getOptions();
			p.put("id", playlist.getId());
			p.put("name", playlist.getName());
			p.put("description", playlist.getDescription());
			p.put("category", playlist.getCategory());
			p.put("folder", options.folder);
			p.put("expandMode", options.expandMode.name());
			p.put("playOrder", options.playOrder.name());
			p.put("repeatMode", options.repeatMode.name());
			p.put("artwork", options.artwork);
			p.put("ownerClassName", options.ownerClassName);
			p.put("currentIndex", playlist.getCurrentIndex());
			int[] order = playlist.getShuffleOrder();
			if (order != null) {
				JSONArray s = new JSONArray();
				for (int i : order) {
					s.put(i);
				}
				p.put("shuffleOrder", s);
			}
			JSONArray t = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				JSONObject o = new JSONObject();
				o.put("title", item.getTitle());
				o.put("album", item.getAlbum());
				o.put("artist", item.getArtist());
				o.put("year", item.getYear());
				o.put("description", item.getDescription());
				o.put("uri", item.getUri());
				o.put("type", item.getType().name());
				o.put("link", item.showsUri());
				o.put("cacheable", item.isCacheable());
				t.put(o);
			}
			p.put("tracks", t);
			// The same instant goes into the file and, once the write succeeds, into timestamp, so
			// the two agree.
			long now = System.currentTimeMillis();
			JSONObject file = new JSONObject();
			file.put("timestamp", now);
			file.put("playlist", p);
			// MODE_PRIVATE replaces any earlier file of this name.
			FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
			try {
				out.write(file.toString().getBytes("UTF-8"));
			} finally {
				out.close();
			}
			// Set only after the write and close succeed; an IOException from them propagates and
			// leaves timestamp unchanged.
			timestamp = now;
			setStateUnlessCancelled(TaskState.FINISHED);
		} catch (JSONException e) {
			setStateUnlessCancelled(TaskState.FAILED);
			throw new IOException("Cannot write playlist", e);
		}
	}
}
