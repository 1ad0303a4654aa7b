/*
 * Logs the action at debug level and, only when notify is set, calls notifyChange on the
 * schedule-change URI without naming an observer.
 */
package sync;

import android.content.Context;

import app.alarm.data.AlarmContract;
import log.Logger;

/**
 * Tells the apps that follow the alarm schedules (the schedule_change URI) that the clock state changed.
 */
public final class ClockStateSyncer {
    private ClockStateSyncer() {
    }

    public static void sync(Context context, String action, boolean notify) {
        Logger.debug("ClockStateSyncer", "sync " + action);
        if (notify) {
            context.getContentResolver().notifyChange(AlarmContract.scheduleChangeUri, null);
        }
    }
}
