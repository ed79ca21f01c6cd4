/*
 * Builds four lookup tables in a static initializer, one per enum. Each table has one slot per
 * constant, indexed by ordinal, and gives each listed constant a fixed number starting at 1. Code
 * that switches on these enums can read the number instead of the ordinal, so the numbers stay the
 * same if constants are reordered.
 */
package com.CYNEREN.SABAH;

final class EnumSwitchMaps2 {
	/**
	 * Ordinals with no listed constant keep the default 0; for example, if SHUFFLE were ordinal 0
	 * and SEQUENTIAL ordinal 1, this table would be {2, 1}.
	 */
	static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder;
	static final int[] $SwitchMap$com$MDA$SABAH$PlaylistError;
	static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
	static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

	static {
		int[] orderArray = new int[PlayOrder.values().length];
		$SwitchMap$com$MDA$SABAH$PlayOrder = orderArray;

		// Each entry has its own try, so a constant missing at run time throws NoSuchFieldError
		// for that entry only and the other entries are still filled.
		try {
			orderArray[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {
		}

		int[] errorArray = new int[PlaylistError.values().length];
		$SwitchMap$com$MDA$SABAH$PlaylistError = errorArray;

		try {
			errorArray[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {
		}

		int[] stateArray = new int[PlayerState.values().length];
		$SwitchMap$com$MDA$SABAH$PlayerState = stateArray;

		try {
			stateArray[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ignore) {
		}

		int[] repeatArray = new int[RepeatMode.values().length];
		$SwitchMap$com$MDA$SABAH$RepeatMode = repeatArray;

		try {
			repeatArray[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ignore) {
		}

		try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ignore) {
		}
	}
}
