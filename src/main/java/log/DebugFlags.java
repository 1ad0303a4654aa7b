/*
 * The flag is a volatile static, so a set on one thread is seen by reads on other threads; it
 * starts as true.
 */
package log;

/**
 * Process-wide switches. isOPlusEnabled: the com.oplus.alarmclock provider (ClockProviderOPlus) is
 * switched on at start-up; on by default.
 */
public final class DebugFlags {
    private static volatile boolean sOPlusEnabled = true;

    private DebugFlags() {
    }

    public static boolean isOPlusEnabled() {
        return sOPlusEnabled;
    }

    public static void setOPlusEnabled(boolean enabled) {
        sOPlusEnabled = enabled;
    }
}
