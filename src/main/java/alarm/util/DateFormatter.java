package alarm.util;

import android.content.Context;

import java.util.Locale;

/** Date and duration texts (NAMES §1.7): only the members the timer area calls. */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** HH:MM:SS of a duration in milliseconds, rounded up to whole seconds. */
    public static String formatDuration(long millis, Context context) {
        long s = millis <= 0 ? 0 : (millis + 999) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }
}
