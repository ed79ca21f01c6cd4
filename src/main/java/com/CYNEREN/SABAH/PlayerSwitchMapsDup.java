/*
 * Builds four static lookup tables, for PlayOrder, PlaylistStatus, PlayerState and RepeatMode, in
 * the class's static initializer. Each table maps an enum constant's ordinal to a fixed case
 * number from 1 upward. A switch written against these numbers keeps working if the enum's
 * declaration order changes. Unlisted constants read as 0.
 */
package com.CYNEREN.SABAH;

/**
 * Ordinal lookup tables for switches over the player enums.
 */
final class PlayerSwitchMapsDup {
    /**
     * The length comes from values().length, so indexing with any constant's ordinal stays in
     * bounds.
     */
    static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$SABAH$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
    static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

    static {
        // A NoSuchFieldError from a constant missing at run time is swallowed per entry. That slot
        // keeps 0 and the initializer continues with the next entry.
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Assigned inside the initializer rather than at the declaration, since the final field
        // must be set exactly once before class initialization ends.
        $SwitchMap$com$MDA$SABAH$PlaylistStatus = new int[PlaylistStatus.values().length];
        try {
            $SwitchMap$com$MDA$SABAH$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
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
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3. For example, if ALL_TRACKS
        // has ordinal 2, index 2 holds 3.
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
