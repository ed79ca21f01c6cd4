/*
 * Holds the same four ordinal-to-case tables as PlayerEnumSwitchMaps, entry for entry, for
 * PlayOrder, PlaylistError, PlayerState and RepeatMode, numbering listed constants from 1. Each
 * array is sized from values().length, so an unlisted constant's slot stays 0. Every store is
 * wrapped in its own try block catching NoSuchFieldError, so one constant missing at run time
 * leaves only its slot at 0 while the rest still load.
 */
package com.CYNEREN.SABAH;

final class PlayerEnumSwitchMaps2 {
    static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$SABAH$PlaylistError;
    static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
    static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

    static {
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
        // Example: if the enum lists Preparing, Stopped, Playing and Paused in that order and
        // nothing else, the table is {1, 2, 3, 4}; any further constant keeps 0.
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
