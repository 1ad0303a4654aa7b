/*
 * Rebuilds every alarm schedule through AlarmStateManager, then clears the pending mark and
 * reports to a callback that may be null.
 */
package backup;

import android.content.Context;

import com.oplus.alarmclock.alarmclock.AlarmStateManager;

/**
 * Arms the restored alarms: every schedule is made again from the restored alarms, and the pending mark goes.
 */
public final class AlarmStateRestorer {
    private AlarmStateRestorer() {
    }

    public static void restore(Context context, TaskCallbacks.TaskCallback callback) {
        try {
            AlarmStateManager.recover(context);
            // Cleared only after recover returns, so a failed recover leaves the mark set and the
            // restore can run again. Only RuntimeExceptions reach onFailure.
            AlarmBackupHelper.setBackupPending(context, false);
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }
}
