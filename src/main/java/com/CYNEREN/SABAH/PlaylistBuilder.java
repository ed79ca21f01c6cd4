package com.CYNEREN.SABAH;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from a screen's four string arrays (files, titles, descriptions, track types)
 * and its asset path. With ExpandMode.AUTOMATIC, build expands each track of an expandable type:
 * a PODCAST track's file is a feed address, and the feed's episodes (the enclosures of its items)
 * take its place as remote, cacheable tracks. A build can be cancelled from another thread; it
 * then returns null.
 */
public class PlaylistBuilder {
	private static final int TIMEOUT_MILLISECS = 15000;

	private final String id;
	private final String name;
	private String description = "";
	private String category = "";
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	private final Playlist.Options options = new Playlist.Options();
	private volatile TaskState state = TaskState.PENDING;
	private Context context;
	/**
	 * The application, kept from the screens' builders, so that a PlaylistManager's builder (made
	 * without a context) also puts the server address of the settings into the files it adds.
	 */
	private static Context appContext;

	public PlaylistBuilder(Context context) {
		this(null, null);
		this.context = context;
		appContext = context.getApplicationContext();
	}

	public PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * The asset folder of the tracks; it is also the playlist's id when none was given.
	 */
	public PlaylistBuilder setPath(String path) {
		options.folder = path != null ? path : "";
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		options.expandMode = expandMode;
		return this;
	}

	public PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
		options.playOrder = playOrder;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		options.repeatMode = repeatMode;
		return this;
	}

	public PlaylistBuilder setOwnerClassName(String className) {
		options.ownerClassName = className;
		return this;
	}

	PlaylistBuilder setOptions(Playlist.Options options) {
		if (options != null) {
			this.options.folder = options.folder;
			this.options.expandMode = options.expandMode;
			this.options.playOrder = options.playOrder;
			this.options.repeatMode = options.repeatMode;
			this.options.artwork = options.artwork;
			this.options.ownerClassName = options.ownerClassName;
		}
		return this;
	}

	/**
	 * Replaces the tracks with the given ones.
	 */
	public PlaylistBuilder setTracks(List<AudioItem> items) {
		tracks.clear();
		if (items != null) {
			tracks.addAll(items);
		}
		return this;
	}

	/**
	 * Replaces the tracks with those of four string-array resources.
	 */
	public PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources resources = context.getResources();
		this.context = context;
		tracks.clear();
		return addTracks(resources.getStringArray(filesResId), resources.getStringArray(titlesResId),
				resources.getStringArray(descriptionsResId), resources.getStringArray(typesResId));
	}

	/**
	 * Adds one track for each file; a missing title, description or type is empty (type FILE). A
	 * file naming the stream server as {stream_server} gets the server address of the settings.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; files != null && i < files.length; i++) {
			TrackType type = TrackType.parse(entry(types, i));
			Context c = context != null ? context : appContext;
			String file = c != null ? StreamServerSetting.resolve(c, files[i]) : files[i];
			boolean remote = file.indexOf("://") >= 0;
			tracks.add(new AudioItem(entry(titles, i), "", "", "", entry(descriptions, i), file, type,
					remote, remote && type == TrackType.FILE));
		}
		return this;
	}

	private static String entry(String[] array, int i) {
		return array != null && i < array.length ? array[i] : "";
	}

	public void cancel() {
		synchronized (this) {
			state = TaskState.CANCELLED;
		}
	}

	public boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	public boolean isPending() {
		return state == TaskState.PENDING;
	}

	public boolean isRunning() {
		return state == TaskState.RUNNING;
	}

	/**
	 * Returns the playlist, or null when cancelled or when a feed could not be read or parsed.
	 */
	public Playlist build() {
		synchronized (this) {
			if (isCancelled()) {
				return null;
			}
			state = TaskState.RUNNING;
		}
		List<AudioItem> built = new ArrayList<AudioItem>();
		try {
			for (AudioItem item : tracks) {
				if (isCancelled()) {
					return null;
				}
				if (item.getType().isExpandable() && options.expandMode == ExpandMode.AUTOMATIC) {
					built.addAll(readFeed(item.getUri()));
				} else {
					built.add(item);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
		synchronized (this) {
			if (isCancelled()) {
				return null;
			}
			state = TaskState.FINISHED;
		}
		return new Playlist(id != null ? id : options.folder, name, description, category, built, options);
	}

	/**
	 * Reads an RSS feed: each item with an enclosure becomes a remote track titled by the item,
	 * with the channel's title as album.
	 */
	private List<AudioItem> readFeed(String address) throws IOException, XmlPullParserException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		connection.setConnectTimeout(TIMEOUT_MILLISECS);
		connection.setReadTimeout(TIMEOUT_MILLISECS);
		InputStream in = connection.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			String channelTitle = "";
			String title = null, description = null, url = null, author = null;
			boolean inItem = false;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (isCancelled()) {
					break;
				}
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("item".equals(tag)) {
						inItem = true;
						title = description = url = author = null;
					} else if ("enclosure".equals(tag) && inItem) {
						url = parser.getAttributeValue(null, "url");
					} else if ("title".equals(tag)) {
						String text = parser.nextText();
						if (inItem) {
							title = text;
						} else if (channelTitle.length() == 0) {
							channelTitle = text;
						}
					} else if ("description".equals(tag) && inItem) {
						description = parser.nextText();
					} else if ("author".equals(tag) && inItem) {
						author = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
					inItem = false;
					if (url != null && url.length() > 0) {
						items.add(new AudioItem(title, channelTitle, author, "", description, url, TrackType.FILE, true, true));
					}
				}
			}
		} finally {
			in.close();
			connection.disconnect();
		}
		return items;
	}
}
