/*
 * Builds four static tables that map an enum constant's ordinal to a case number starting at 1,
 * for switches over PlayOrder, PlaylistError, PlayerState and RepeatMode. Each table is sized to
 * its enum's constant count, so a constant not listed here keeps 0, which no case uses. Each store
 * sits in its own try block, so a constant missing at run time (NoSuchFieldError) leaves its slot
 * at 0 while the others still get filled.
 */
package com.CYNEREN.SABAH;

/**
 * Ordinal lookup tables used by switches over the player enums.
 */
final class EnumSwitchMaps {
    /**
     * Example: if SHUFFLE has ordinal 1, PLAY_ORDER_MAP[1] becomes 2, so a switch on
     * PLAY_ORDER_MAP[order.ordinal()] takes case 2 for SHUFFLE.
     */
    static final int[] PLAY_ORDER_MAP = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR_MAP;
    static final int[] PLAYER_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        try {
            PLAY_ORDER_MAP[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            PLAY_ORDER_MAP[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (final NoSuchFieldError ex) {
        }
        PLAYLIST_ERROR_MAP = new int[PlaylistError.values().length];
        try {
            PLAYLIST_ERROR_MAP[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            PLAYLIST_ERROR_MAP[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            PLAYLIST_ERROR_MAP[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (final NoSuchFieldError ex) {
        }
        PLAYER_STATE_MAP = new int[PlayerState.values().length];
        try {
            // Case numbers follow the order of these stores, not the enum's declaration order, so
            // reordering the enum does not change them.
            PLAYER_STATE_MAP[PlayerState.Preparing.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            PLAYER_STATE_MAP[PlayerState.Stopped.ordinal()] = 2;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            PLAYER_STATE_MAP[PlayerState.Playing.ordinal()] = 3;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            PLAYER_STATE_MAP[PlayerState.Paused.ordinal()] = 4;
        } catch (final NoSuchFieldError ex) {
        }
        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (final NoSuchFieldError ex) {
        }
        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (final NoSuchFieldError ex) {
        }
    }
}
