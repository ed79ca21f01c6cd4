/*
 * Three kinds of playlist failure: loading, expanding and saving.
 */
package com.CYNEREN.SABAH;

public enum PlaylistError {
	ERROR_LOADING, ERROR_EXPANDING, ERROR_SAVING
}
