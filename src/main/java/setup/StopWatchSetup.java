/*
 * Formats one number with the default-locale NumberFormat so its set-up cost is paid early; the
 * volatile flag makes later calls do nothing.
 */
package setup;

import java.text.NumberFormat;

/**
 * One-time set-up of the stopwatch text views: warms the locale number format they share.
 */
public final class StopWatchSetup {
    private static volatile boolean sDone;

    private StopWatchSetup() {
    }

    public static void setup() {
        if (!sDone) {
            NumberFormat.getInstance().format(0L);
            sDone = true;
        }
    }
}
