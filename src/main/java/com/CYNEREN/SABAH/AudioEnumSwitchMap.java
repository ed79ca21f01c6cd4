/*
 * Holds one int table per playback enum, indexed by a constant's ordinal and filled with a fixed
 * case number starting at 1. A switch can then branch on these stable numbers whatever order the
 * constants are declared in. Each table is sized from values().length during class initialization,
 * and the slot of any constant not listed here stays 0.
 */
package com.CYNEREN.SABAH;

// Ordinal lookup tables used by switch statements over the playback enums.
final class AudioEnumSwitchMap
{
    /**
     * Only the PlayOrder table is created in its declaration; the other three are created inside
     * the static block, each just before its own entries are written.
     */
    static final int $SwitchMap$com$MDA$SABAH$PlayOrder[] = new int[PlayOrder.values().length];
    static final int $SwitchMap$com$MDA$SABAH$PlaylistError[];
    static final int $SwitchMap$com$MDA$SABAH$PlayerState[];
    static final int $SwitchMap$com$MDA$SABAH$RepeatMode[];

    static
    {
        // Each store has its own try, so a constant that cannot be resolved at run time raises
        // NoSuchFieldError for that entry alone; its slot stays 0 and the rest of the table still
        // fills.
        try
        {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        // PlaylistError case numbers are ERROR_SAVING 1, ERROR_LOADING 2 and ERROR_EXPANDING 3.
        $SwitchMap$com$MDA$SABAH$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        // PlayerState cases are numbered Preparing 1, Stopped 2, Playing 3 and Paused 4, following
        // the order listed here rather than ordinal order.
        $SwitchMap$com$MDA$SABAH$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        // For example, the slot at RepeatMode.ONE_TRACK's ordinal holds 2 whatever that ordinal
        // is.
        $SwitchMap$com$MDA$SABAH$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror10) { }
        try
        {
            $SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror11) { }
    }
}
