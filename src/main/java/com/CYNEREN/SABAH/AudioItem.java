package com.CYNEREN.SABAH;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. An asset track's uri is a file name under the playlist's folder; any
 * other track's uri is a full address.
 */
public class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", TrackType.FILE, false, false);

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), TrackType.valueOf(in.readString()),
					in.readInt() != 0, in.readInt() != 0);
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};

	final String title;
	final String album;
	final String artist;
	final String year;
	final String description;
	final String uri;
	final TrackType type;
	final boolean link;
	final boolean cacheable;

	AudioItem(String title, String album, String artist, String year, String description,
			String uri, TrackType type, boolean link, boolean cacheable) {
		this.title = title != null ? title : "";
		this.album = album != null ? album : "";
		this.artist = artist != null ? artist : "";
		this.year = year != null ? year : "";
		this.description = description != null ? description : "";
		this.uri = uri != null ? uri : "";
		this.type = type != null ? type : TrackType.FILE;
		this.link = link;
		this.cacheable = cacheable;
	}

	/**
	 * The one item that stands for "no track"; callers compare with it by identity.
	 */
	public static AudioItem empty() {
		return EMPTY;
	}

	/**
	 * Two items are the same track when both are null, or both exist with the same uri and
	 * type.
	 */
	public static boolean isSame(AudioItem a, AudioItem b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.type == b.type && a.uri.equals(b.uri);
	}

	public String getTitle() {
		return title;
	}

	public String getAlbum() {
		return album;
	}

	public String getArtist() {
		return artist;
	}

	public String getYear() {
		return year;
	}

	public String getDescription() {
		return description;
	}

	public String getUri() {
		return uri;
	}

	public TrackType getType() {
		return type;
	}

	/**
	 * True when the uri is a public address that may be shown and shared.
	 */
	public boolean showsUri() {
		return link;
	}

	/**
	 * True when the track may be downloaded and kept by the cache service.
	 */
	public boolean isCacheable() {
		return cacheable;
	}

	/**
	 * An asset is a file of the app's assets, opened through the playlist's folder.
	 */
	public boolean isAsset() {
		return type == TrackType.FILE && uri.indexOf("://") < 0;
	}

	/**
	 * The key under which the cache service keeps the track's copy.
	 */
	public String getKey() {
		return uri;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(year);
		dest.writeString(description);
		dest.writeString(uri);
		dest.writeString(type.name());
		dest.writeInt(link ? 1 : 0);
		dest.writeInt(cacheable ? 1 : 0);
	}
}
