package com.CYNEREN.SABAH;

import android.graphics.Color;

/**
 * Parses a colour such as "#bebebe" or "#80bebebe"; text that is no colour gives opaque white.
 */
public final class ColorParser {
	private ColorParser() {
	}

	public static int parse(String color) {
		try {
			return Color.parseColor(color);
		} catch (IllegalArgumentException e) {
			return Color.WHITE;
		}
	}
}
