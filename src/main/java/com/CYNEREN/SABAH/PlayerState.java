/*
 * The playback states that a playlist records for its player.
 */
package com.CYNEREN.SABAH;

public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
