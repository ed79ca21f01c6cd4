/*
 * A one-value enum whose only constant is AUTOMATIC.
 */
package com.CYNEREN.SABAH;

public enum ExpandMode {
	AUTOMATIC
}
