/*
 * Keeps the calls the stopwatch makes for its live card, but update ignores the title, status,
 * times and animation flag. Its only effect is the callback.
 */
package com.oplus.alarmclock.stopwatch;

import android.content.Context;

import timing.StopWatchNotifier;

/**
 * Shows the running stopwatch. The device's live ("seedling") card is not available here, so the
 * card is never shown and the service is told to post its plain notification instead.
 */
public final class StopWatchNotificationUtils {
    /**
     * Told whether the service's own notification must be cancelled (true) or posted (false).
     */
    public interface RefreshCallback {
        void onRefresh(boolean cancel);
    }

    private StopWatchNotificationUtils() {
    }

    public static void dismiss(Context context) {
        // No live card was shown, so there is nothing to take down.
    }

    public static void update(Context context, String title, int status, StopWatchNotifier times,
            boolean showNoAnimation, RefreshCallback callback) {
        // With a null callback the whole call has no effect, and no notification gets posted
        // through it.
        if (callback != null) {
            callback.onRefresh(false);
        }
    }
}
