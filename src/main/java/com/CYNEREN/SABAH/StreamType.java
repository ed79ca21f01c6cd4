package com.CYNEREN.SABAH;

/**
 * How a screen plays its podcast and stream tracks, as set in preferences (PodcastPreferences).
 */
public enum StreamType {
	STREAM
}
