/*
 * Stateless formatting helpers built on java.text and Android's DateFormat, all reading the
 * default locale at call time.
 */
package alarm.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time and date text.
 */
public final class DateFormatter {
    private DateFormatter() {
    }

    /** A moment as "yyyy-MM-dd HH:mm:ss" (logs and plain dates). */
    public static String format(long millis) {
        // A new SimpleDateFormat per call, as its instances are not thread-safe; the default time
        // zone applies.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(millis));
    }

    /** The locale's hour:minute pattern, 24-hour or 12-hour without the am/pm marker. */
    public static String formatTime(boolean is24Hour) {
        // Returns a pattern, not formatted text; e.g. "h:mm a" becomes "h:mm" once the marker is
        // removed and the result trimmed.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), is24Hour ? "Hm" : "hm");
        if (!is24Hour) {
            pattern = pattern.replace("a", "").trim();
        }
        return pattern;
    }

    /**
     * A duration as "HH:MM:SS" ("MM:SS" under an hour), rounded up to the next whole second, with the
     * locale's digits.
     */
    public static String formatDuration(long millis, Context context) {
        // Negative input counts as 0 and adding 999 rounds up: 1 ms gives 00:01, and 3,600,000 ms
        // gives 3600 s, so 01:00:00.
        long totalSeconds = (Math.max(0, millis) + 999) / 1000;
        long h = totalSeconds / 3600;
        long m = totalSeconds / 60 % 60;
        long s = totalSeconds % 60;
        Locale locale = Locale.getDefault();
        // Hours are not wrapped, so 100 hours prints as 100:00:00.
        return h > 0 ? String.format(locale, "%02d:%02d:%02d", h, m, s) : String.format(locale, "%02d:%02d", m, s);
    }
}
