/*
 * Maps enum ordinals to fixed case numbers for switches over PlayOrder, PlaylistError, PlayerState
 * and RepeatMode. Each array is sized by its enum's values() and indexed by ordinal, and slots
 * never set stay 0. Each store is wrapped in a NoSuchFieldError catch, so a missing constant
 * leaves its slot at 0 instead of failing class initialization.
 */
package com.CYNEREN.SABAH;

final class EnumSwitchMaps3 {
    /**
     * Example: if SHUFFLE had ordinal 1, slot 1 would hold 2, so code switching on this array uses
     * case 2 for SHUFFLE whatever the enum order.
     */
    static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$MDA$SABAH$PlaylistError;
    static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
    static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

    static {
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // The remaining arrays are sized inside the static block, each just before its own slots
        // are filled.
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
        // PlayerState cases: Preparing 1, Stopped 2, Playing 3, Paused 4.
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
