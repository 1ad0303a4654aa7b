/*
 * Holds the application context in a volatile static so later calls work without a context;
 * prepare or launch must run before preload does anything. launch only sets the running flag and
 * logs, and isAnimationDisabled falls back to the application instance when nothing was prepared.
 */
package alarm.util;

import android.content.Context;
import android.provider.Settings;

import com.oplus.alarmclock.AlarmClockApplication;

import log.Logger;

/**
 * Starts the clock's process-wide services once the user is unlocked: prepare keeps the application
 * context, launch marks the services running, preload warms the preference files on the background
 * thread so the first page opens without disk reads on the main thread.
 */
public final class ClockServiceLauncher {
    private static final String TAG = "ClockServiceLauncher";
    private static volatile Context sContext;
    private static volatile boolean sRunning;

    private ClockServiceLauncher() {
    }

    public static void prepare(Context context) {
        // Prefers the application context so the static field does not hold an activity; falls
        // back to the given context when none is returned.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void launch(Context context) {
        // An earlier prepare wins; launch never replaces a stored context.
        if (sContext == null) {
            prepare(context);
        }
        sRunning = true;
        Logger.info(TAG, "launched");
    }

    public static void preload() {
        final Context context = sContext;
        // Without a prepared context the preload is skipped silently.
        if (context == null) {
            return;
        }
        // Posted to the application's background handler rather than BackgroundExecutor, so the
        // reads run on that handler's thread.
        AlarmClockApplication.getBackgroundHandler().post(() -> {
            PrefUtils.getAllPrefs(context, "shared_prefs_alarm_app");
            PrefUtils.getAllPrefs(context, "global_clock_prefs");
        });
    }

    public static boolean isRunning() {
        return sRunning;
    }

    /** The user switched animations off (animator duration scale 0). */
    public static boolean isAnimationDisabled() {
        Context context = sContext != null ? sContext : AlarmClockApplication.getInstance();
        // A missing setting reads as 1, so only an explicit scale of 0 counts as disabled.
        return context != null && Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }
}
