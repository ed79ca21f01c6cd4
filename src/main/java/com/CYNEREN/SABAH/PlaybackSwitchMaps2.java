/*
 * Builds four int lookup tables, one each for PlayOrder, PlaylistError, PlayerState and
 * RepeatMode, that map a constant's ordinal() to a fixed case number counting from 1. The static
 * block fills them once, when the class is initialised. Each table is sized from values().length,
 * so every ordinal has a slot, and any constant not named here reads 0.
 */
package com.CYNEREN.SABAH;

final class PlaybackSwitchMaps2 {
    /**
     * Indexed by PlayOrder ordinal: SEQUENTIAL gives 1 and SHUFFLE gives 2, whatever order the
     * enum declares them in.
     */
    static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$SABAH$PlaylistError;
    static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
    static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

    static {
        // Each store sits in its own try block, so a NoSuchFieldError for a constant missing at
        // run time leaves only that slot at 0 while the rest are still filled.
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$MDA$SABAH$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Example: PlayerState.Paused.ordinal() looks up 4, and Preparing looks up 1.
        $SwitchMap$com$MDA$SABAH$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$MDA$SABAH$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
