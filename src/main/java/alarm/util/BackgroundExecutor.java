/*
 * Wraps one process-wide single-thread executor, so submitted jobs run in submission order and
 * never concurrently.
 */
package alarm.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short jobs (preference writes) one after another on a worker thread.
 */
public final class BackgroundExecutor {
    /**
     * Created when the class is first loaded and shared by every caller.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private BackgroundExecutor() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
