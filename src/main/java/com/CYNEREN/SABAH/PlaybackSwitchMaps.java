/*
 * Holds four lookup tables, one per enum, that turn a constant's ordinal into a small case number
 * so switches over PlayOrder, PlaylistStatus, PlayerState and RepeatMode can branch on an int. All
 * four tables are filled once in the static initializer, and the slot of any constant not listed
 * stays 0.
 */
package com.CYNEREN.SABAH;

final class PlaybackSwitchMaps
{
  /**
   * Sized by values().length so every ordinal is a valid index; for example, SHUFFLE's slot holds
   * 2 and SEQUENTIAL's holds 1.
   */
  static final int[] $SwitchMap$PlayOrder = new int[PlayOrder.values().length];
  static final int[] $SwitchMap$PlaylistStatus;
  static final int[] $SwitchMap$PlayerState;
  static final int[] $SwitchMap$RepeatMode;
  
  static
  {
    // Each assignment has its own try, so a NoSuchFieldError for a constant absent from the enum
    // at run time skips just that entry and leaves its slot 0.
    try
    {
      $SwitchMap$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$PlaylistStatus = new int[PlaylistStatus.values().length];
    try
    {
      $SwitchMap$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    // PlayerState maps Preparing, Stopped, Playing and Paused to 1 through 4, in that order.
    $SwitchMap$PlayerState = new int[PlayerState.values().length];
    try
    {
      $SwitchMap$PlayerState[PlayerState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$PlayerState[PlayerState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$PlayerState[PlayerState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$PlayerState[PlayerState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError e) {}
    $SwitchMap$RepeatMode = new int[RepeatMode.values().length];
    try
    {
      $SwitchMap$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError e) {}
    try
    {
      $SwitchMap$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError e) {}
  }
}
