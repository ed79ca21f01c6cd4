/*
 * The two orders in which a playlist can play its tracks.
 */
package com.CYNEREN.SABAH;

public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
