package com.CYNEREN.SABAH;

/**
 * The status of a stream as its server's status page tells it: the song playing, whether the
 * stream is up (status 1) or down (0), the listener counts and the bitrate in kbit/s.
 */
public class TrackMetadata {
	private static final TrackMetadata EMPTY = new TrackMetadata("", 0, 0, 0, 0, 0, 0);

	private final String songTitle;
	private final int status;
	private final int currentListeners;
	private final int uniqueListeners;
	private final int peakListeners;
	private final int maxListeners;
	private final int bitrate;

	public TrackMetadata(String songTitle, int status, int currentListeners, int uniqueListeners,
			int peakListeners, int maxListeners, int bitrate) {
		this.songTitle = songTitle != null ? songTitle : "";
		this.status = status;
		this.currentListeners = currentListeners;
		this.uniqueListeners = uniqueListeners;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.bitrate = bitrate;
	}

	/**
	 * The one metadata that stands for "none found"; callers compare with it by identity.
	 */
	public static TrackMetadata empty() {
		return EMPTY;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public int getStatus() {
		return status;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getBitrate() {
		return bitrate;
	}
}
