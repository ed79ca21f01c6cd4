/*
 * Holds four lookup tables, one per enum, each sized to the enum's current number of values and
 * indexed by ordinal. Each listed constant maps to a fixed case number counting from 1, so the
 * numbers do not depend on the order of the constants; slots for other constants stay 0. The
 * tables are built once, in the static initializer.
 */
package com.CYNEREN.SABAH;

final class EnumSwitchMaps8 {
	
	/**
	 * Only this table is created at its declaration; the other three are created in the static
	 * block, each just before it is filled.
	 */
	static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$MDA$SABAH$PlaylistError;
	static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
	static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

	static {
		try {
			// Each assignment has its own try, so a constant missing at runtime (NoSuchFieldError)
			// leaves its slot at 0 while the rest still fill. Example: PlayerState.Paused maps to
			// 4.
			$SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$MDA$SABAH$PlaylistError = new int[PlaylistError.values().length];

		try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$MDA$SABAH$PlayerState = new int[PlayerState.values().length];

		try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}

		$SwitchMap$com$MDA$SABAH$RepeatMode = new int[RepeatMode.values().length];

		try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

	}
}
