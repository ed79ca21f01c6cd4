/*
 * Declares an empty package-private final class with no members or behaviour.
 */
package com.CYNEREN.SABAH;

final class PlaylistModeSwitchMap {
}
