/*
 * Repeat setting of a playlist's options: off, one track or all tracks.
 */
package com.CYNEREN.SABAH;

public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
