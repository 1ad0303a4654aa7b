/*
 * Formats stopwatch milliseconds as text and parses that text back, which lets RecordAdapter
 * compare lap splits that are kept only as strings. It also holds a process-wide foreground flag.
 */
package timing;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Text form of stopwatch times ("mm:ss.hh" under an hour, "h:mm:ss.hh" from an hour) and the
 * stopwatch foreground-service flag.
 */
public final class StopWatchTimeUtils {
    /**
     * Volatile so a write on one thread is seen on others; it is false in each new process.
     */
    private static volatile boolean sForegroundServiceStarted;

    private StopWatchTimeUtils() {
    }

    public static boolean isForegroundServiceStarted() {
        return sForegroundServiceStarted;
    }

    public static void setForegroundServiceStarted(boolean started) {
        sForegroundServiceStarted = started;
    }

    public static String formatTime(long millis) {
        // Hundredths are cut off, not rounded: 3723456 ms gives 1 h, 2 min, 3 s and 45 hundredths,
        // shown as "1:02:03.45".
        long hundredths = (millis % 1000) / 10;
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / 60000) % 60;
        long hours = millis / 3600000;
        if (hours > 0) {
            // Locale.US keeps the digits the same whatever the device locale is.
            return String.format(Locale.US, "%d:%02d:%02d.%02d", hours, minutes, seconds, hundredths);
        }
        return String.format(Locale.US, "%02d:%02d.%02d", minutes, seconds, hundredths);
    }

    /**
     * Reads a time written by formatTime back into ms (to the hundredth); blank or bad text gives 0.
     */
    public static long parseTime(Context context, String formatted) {
        if (TextUtils.isEmpty(formatted) || TextUtils.isEmpty(formatted.trim())) {
            return 0L;
        }
        String[] parts = formatted.trim().split("[:.]");
        long total = 0L;
        try {
            int last = parts.length - 1;
            // Parts are read from right to left, so "01:02:03.45" gives 450 + 3*1000 + 2*60000 +
            // 1*3600000 = 3723450 ms. From the third part on, every part counts as hours.
            total = Long.parseLong(parts[last]) * 10;
            long unit = 1000L;
            for (int i = last - 1; i >= 0; i--) {
                total += Long.parseLong(parts[i]) * unit;
                unit = (unit == 1000L) ? 60000L : 3600000L;
            }
        } catch (NumberFormatException e) {
            return 0L;
        }
        return total;
    }
}
