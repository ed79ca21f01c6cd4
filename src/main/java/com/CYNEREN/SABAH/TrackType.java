package com.CYNEREN.SABAH;

/**
 * The type of a track, named in a screen's track_types array. FILE is an audio file: an asset
 * under the playlist's folder, or a remote address. STREAM is a live stream. PODCAST is a feed
 * address that PlaylistBuilder expands into its episodes.
 */
public enum TrackType {
	FILE, STREAM, PODCAST;

	/**
	 * True for a live stream, which has no end and cannot be cached or made a ringtone.
	 */
	public boolean isLiveStream() {
		return this == STREAM;
	}

	boolean isExpandable() {
		return this == PODCAST;
	}

	/**
	 * Reads a type name from a track_types array; case is ignored, and an unknown or empty name
	 * counts as FILE.
	 */
	static TrackType parse(String name) {
		if (name != null) {
			for (TrackType type : values()) {
				if (type.name().equalsIgnoreCase(name.trim())) {
					return type;
				}
			}
		}
		return FILE;
	}
}
