/*
 * Static lookup tables that turn an enum constant's ordinal into a fixed case number, so a switch
 * over PlayOrder, PlaylistError, PlayerState or RepeatMode can branch on stable ints. Each array
 * is sized by values().length and indexed by ordinal(). Listed constants get 1, 2, 3 in the order
 * written, and every other slot keeps the default 0. The static initializer fills the tables once,
 * when the class is first used.
 */
package com.CYNEREN.SABAH;

final class EnumSwitchMap2 {
	/**
	 * This table is allocated where it is declared; the other three are allocated in the static
	 * block just before they are filled.
	 */
	static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = 
		new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$MDA$SABAH$PlaylistError;
	static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
	static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;
	static {
        // Each store sits in its own try, so a NoSuchFieldError for a constant missing at runtime
        // leaves that slot at 0 while the others still fill.
        try {
			$SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} 
        catch (NoSuchFieldError e) { }
        
        try {
			$SwitchMap$com$MDA$SABAH$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} 
        catch (NoSuchFieldError e) { }
        
        $SwitchMap$com$MDA$SABAH$PlaylistError = 
        	new int[PlaylistError.values().length];
        
        try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} 
        catch (NoSuchFieldError e) { }
        
        try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} 
        catch (NoSuchFieldError e) { }
        
        try {
			$SwitchMap$com$MDA$SABAH$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} 
        catch (NoSuchFieldError e) { }
        
        $SwitchMap$com$MDA$SABAH$PlayerState = 
        	new int[PlayerState.values().length];
        
        // For example, Paused maps to 4, so a switch on the value 4 handles Paused whatever its
        // ordinal is.
        try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} 
        catch (NoSuchFieldError e) { }
        
        try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} 
        catch (NoSuchFieldError e) { }
		
        try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} 
        catch (NoSuchFieldError e) { }
        
        try {
			$SwitchMap$com$MDA$SABAH$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} 
        catch (NoSuchFieldError e) { }
        
        // RepeatMode gets 1 to 3 for OFF, ONE_TRACK and ALL_TRACKS.
        $SwitchMap$com$MDA$SABAH$RepeatMode = 
        	new int[RepeatMode.values().length];
        
        try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} 
        catch (NoSuchFieldError e) { }
        
        try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} 
        catch (NoSuchFieldError e) { }
        
        try {
			$SwitchMap$com$MDA$SABAH$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} 
        catch (NoSuchFieldError e) { }
	}
}
