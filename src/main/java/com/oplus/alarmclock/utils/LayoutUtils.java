/*
 * Holds one static check, which passes the multi-window flag straight through as the split-layout
 * answer.
 */
package com.oplus.alarmclock.utils;

/**
 * Layout choices shared by the settings-like screens.
 */
public class LayoutUtils {
    /** The split layout is used while the screen is shared with another app. */
    public static boolean isSplitLayout(boolean inMultiWindow) {
        return inMultiWindow;
    }
}
