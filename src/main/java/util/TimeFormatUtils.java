/*
 * Turns the remaining milliseconds into the timer's clock text and wraps it, together with both
 * raw times, in a TimerAlertData.
 */
package util;

import android.content.Context;

import java.util.Locale;

import model.TimerAlertData;

/** Remaining-time texts of the timer service. */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /** H:MM:SS or MM:SS, rounding up to the next whole second. */
    public static String formatRemainTime(long remainMillis, Context context) {
        // Any part of a second counts as a full one: 1 ms shows "00:01" and 3600500 ms gives 3601
        // s, shown as "1:00:01"; zero or less shows "00:00".
        long s = remainMillis <= 0 ? 0 : (remainMillis + 999) / 1000;
        long h = s / 3600;
        long m = s / 60 % 60;
        long sec = s % 60;
        return h > 0 ? String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, sec)
                : String.format(Locale.getDefault(), "%02d:%02d", m, sec);
    }

    public static TimerAlertData buildTimeData(long remainMillis, long totalMillis, Context context) {
        return new TimerAlertData(formatRemainTime(remainMillis, context), remainMillis, totalMillis);
    }
}
