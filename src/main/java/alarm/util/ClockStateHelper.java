/*
 * isBusy answers from two in-process flags first and only then from the system's list of running
 * services, filtered to this package. handleTimeZoneChange clears PrefUtils' cache and then
 * notifies observers of the alarm URI.
 */
package alarm.util;

import android.app.ActivityManager;
import android.content.Context;

import com.oplus.alarmclock.alert.AlarmKlaxon;
import com.oplus.alarmclock.alert.AlarmService;

import java.util.List;

import app.alarm.data.AlarmContract;
import log.Logger;

/**
 * Whether the clock is busy (an alarm rings, or one of the app's services runs: timer, stopwatch), and the
 * work after a time-zone change.
 */
public final class ClockStateHelper {
    private ClockStateHelper() {
    }

    public static boolean isBusy(Context context) {
        // These in-process flags answer without a system query when the alarm service or klaxon is
        // known to be running.
        if (AlarmService.sRunning || AlarmKlaxon.isRunningStart()) {
            return true;
        }
        ActivityManager am = context.getSystemService(ActivityManager.class);
        if (am == null) {
            return false;
        }
        // The package-name check keeps only this app's services, and info.started skips services
        // that are merely bound.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (context.getPackageName().equals(info.service.getPackageName()) && info.started) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The zone changed: cached values are dropped and the alarm lists are told to show the new times. */
    public static void handleTimeZoneChange(Context context) {
        Logger.debug("ClockStateHelper", "handleTimeZoneChange");
        // The cache is cleared first so observers reacting to the notify read fresh values.
        PrefUtils.clearCache();
        context.getContentResolver().notifyChange(AlarmContract.alarmUri, null);
    }
}
