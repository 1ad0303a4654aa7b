/*
 * Runs one state sync on BackgroundExecutor and reports the result to callback on that background
 * thread; callback must not be null.
 */
package backup;

import android.content.Context;

import alarm.util.BackgroundExecutor;
import sync.ClockStateSyncer;

/**
 * After a restore, tells the followers of the schedules in the background, then calls back.
 */
public final class SyncScheduler {
    private SyncScheduler() {
    }

    public static void schedule(Context context, TaskCallbacks.TaskCallback callback) {
        BackgroundExecutor.execute(() -> {
            try {
                // Any RuntimeException from the sync goes to onFailure instead of escaping the
                // background task.
                ClockStateSyncer.sync(context, "com.oplus.alarmclock.recover", true);
                callback.onSuccess();
            } catch (RuntimeException e) {
                callback.onFailure(e);
            }
        });
    }
}
