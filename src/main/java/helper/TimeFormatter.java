/*
 * Turns milliseconds into hours, minutes and seconds text, rounding any part of a second up.
 */
package helper;

import android.content.Context;
import android.content.res.Resources;

/** The spoken form of a countdown, for content descriptions. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** "1 hours 2 minutes 3 seconds" style text of a time in milliseconds, rounded up to seconds. */
    public static String formatCountDown(Context context, long millis, boolean withZero) {
        // Example: 3723001 ms becomes 3724 s, which reads as 1 hour, 2 minutes and 4 seconds. Zero
        // or negative input gives 0 seconds.
        long s = millis <= 0 ? 0 : (millis + 999) / 1000;
        long h = s / 3600;
        long m = s / 60 % 60;
        long sec = s % 60;
        StringBuilder b = new StringBuilder();
        if (h > 0 || withZero) {
            b.append(h).append(" hours ");
        }
        // Minutes always show once there are hours, so 3600000 ms reads 1 hours 0 minutes 0
        // seconds. withZero forces both units to show.
        if (m > 0 || h > 0 || withZero) {
            b.append(m).append(" minutes ");
        }
        b.append(sec).append(" seconds");
        return b.toString();
    }
}
