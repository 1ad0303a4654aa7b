/*
 * All state is static, so every caller in the process shares it. setStarted records the start
 * moment on the elapsedRealtime clock only when the flag changes from false to true. The
 * remaining-time methods subtract the elapsed time from the picked length, and both return 0
 * unless the active flag is set.
 */
package helper;

import android.os.SystemClock;

/**
 * The timer page's own record of the countdown, kept while the service is not bound: the picked
 * length in seconds, the started/paused flags and when the run started.
 */
public final class CalendarTimeCalculator {
    private static long sCountTime;
    private static boolean sStarted;
    private static boolean sPaused;
    private static boolean sActive;
    private static long sStartTime;

    private CalendarTimeCalculator() {
    }

    public static void setCountTime(long seconds) {
        sCountTime = seconds;
    }

    public static long getCountTime() {
        return sCountTime;
    }

    public static void setStarted(boolean started) {
        // Calling setStarted(true) again while already started keeps the first start time.
        if (started && !sStarted) {
            sStartTime = SystemClock.elapsedRealtime();
        }
        sStarted = started;
    }

    public static boolean isStarted() {
        return sStarted;
    }

    public static void setPaused(boolean paused) {
        sPaused = paused;
    }

    public static boolean isPaused() {
        return sPaused;
    }

    public static void setTimerActive(boolean active) {
        sActive = active;
    }

    public static long getStartTime() {
        return sStartTime;
    }

    /** Milliseconds left of the picked length since startTime; 0 when no run is active. */
    public static long getRemainTime(long startTime) {
        if (!sActive || startTime <= 0) {
            return 0L;
        }
        // Seconds are converted to milliseconds. For example, with 60 s picked and 15000 ms
        // elapsed the result is 45000. A result below zero is clamped to 0.
        return Math.max(0L, sCountTime * 1000L - (SystemClock.elapsedRealtime() - startTime));
    }

    /** The remaining time worked out from the page's record; 0 means there is none. */
    public static long calculateRemainTime(long now) {
        return sActive && sStarted ? getRemainTime(sStartTime) : 0L;
    }
}
