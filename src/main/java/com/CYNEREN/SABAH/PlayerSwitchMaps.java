/*
 * Holds four static int tables, one each for PlayOrder, PlaylistStatus, PlayerState and
 * RepeatMode. Each table is indexed by a constant's ordinal and gives a case number counted from
 * 1. A switch can branch on table[value.ordinal()] and so does not rely on the ordinals
 * themselves. Constants not listed map to 0. The static initializer fills all four tables once,
 * the first time the class is used.
 */
package com.CYNEREN.SABAH;

/**
 * Ordinal lookup tables for switches over the player enums.
 */
final class PlayerSwitchMaps {
    /**
     * Sized from values().length so that every ordinal is a valid index. For example, if SHUFFLE
     * has ordinal 1, index 1 holds 2.
     */
    static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$SABAH$PlaylistStatus;
    static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
    static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

    static {
        // Each store sits in its own try. If a named constant is absent from the enum loaded at
        // run time, the NoSuchFieldError skips only that entry, which stays 0, and the rest still
        // fill.
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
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
        // PlayerState entries run Preparing 1, Stopped 2, Playing 3, Paused 4, no matter how the
        // enum orders them.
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
