package com.CYNEREN.SABAH;

/**
 * The app collects no usage data; the about dialog asks before it would mention it.
 */
final class AnalyticsHelper {
    static boolean isEnabled() {
        return false;
    }
}
