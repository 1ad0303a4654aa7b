/*
 * Keeps the last timer data handed to the card and reports whether the card can be shown. The
 * availability flag is only ever set to false, so callbacks never fire, needNotificationFallback
 * always returns true and callers post the notification. Cancel and finish just drop the stored
 * data, and refresh does nothing.
 */
package com.oplus.alarmclock.timer;

import android.content.Context;

import model.TimerAlertData;

/**
 * The timer's "seedling" card, a system status-bar card of the maker's ROM. Where the ROM offers
 * no card service (as here) nothing is posted and the notification is used instead.
 */
public final class TimerSeedlingHelper {
    public interface SeedlingCallback {
        void onCardStateChanged(boolean isRunning);
    }

    private static boolean sCardServiceAvailable;
    private static TimerAlertData sLastData;

    private TimerSeedlingHelper() {
    }

    public static void init(Context context) {
        sCardServiceAvailable = false;
    }

    public static void updateSeedlingCard(Context context, int index, String name, TimerAlertData data,
            Boolean running, SeedlingCallback callback) {
        // Stored even when no card is shown.
        sLastData = data;
        if (sCardServiceAvailable && callback != null) {
            callback.onCardStateChanged(Boolean.TRUE.equals(running));
        }
    }

    public static boolean needNotificationFallback() {
        return !sCardServiceAvailable;
    }

    public static void cancelSeedlingCard(Context context) {
        sLastData = null;
    }

    public static void finishSeedlingCard(Context context) {
        sLastData = null;
    }

    public static void refreshSeedlingCard(Context context, String timerId) {
    }
}
