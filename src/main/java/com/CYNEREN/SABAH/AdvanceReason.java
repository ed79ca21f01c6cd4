/*
 * Why the playlist advances; the next button passes MANUAL to Playlist.advance.
 */
package com.CYNEREN.SABAH;

public enum AdvanceReason {
	MANUAL, TRACK_ENDED
}
