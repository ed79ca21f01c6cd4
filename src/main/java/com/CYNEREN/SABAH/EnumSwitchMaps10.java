/*
 * Builds lookup tables that turn enum constants into small case numbers for switch statements.
 * Each array is indexed by ordinal() and holds 1..n in the order listed; any constant not listed
 * keeps 0. For example, PlayOrder.SHUFFLE.ordinal() maps to 2 and RepeatMode.ALL_TRACKS.ordinal()
 * maps to 3. Every assignment sits in its own try block, so a constant missing at run time
 * (NoSuchFieldError) skips only that entry and still lets the class load.
 */
package com.CYNEREN.SABAH;

final class EnumSwitchMaps10 {
   static final int[] $SwitchMap$com$MDA$SABAH$PlayOrder = new int[PlayOrder.values().length];
   static final int[] $SwitchMap$com$MDA$SABAH$PlaylistError;
   static final int[] $SwitchMap$com$MDA$SABAH$PlayerState;
   static final int[] $SwitchMap$com$MDA$SABAH$RepeatMode;

   static {
      // Each array is sized from values().length, so every ordinal has a slot and unlisted
      // constants fall through as 0.
      try {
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
